package nl.alvinor.socie.module.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.EncodeHintType;

import net.glxn.qrgen.android.QRCode;

import nl.alvinor.socie.R;

/**
 * Bottom sheet that shows a link as a QR code, with a line of text telling what scanning it does.
 */
public class ShareQrCodeDialog extends BottomSheetDialog {

    public ShareQrCodeDialog(Context context, String url, String text) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.share_qr_code_dialog);

        findViewById(R.id.close_button).setOnClickListener(v -> cancel());

        TextView textView = findViewById(R.id.qr_text_view);
        textView.setText(text);

        // Two thirds of the screen width, so the code is easy to scan from another phone.
        int qrSize = context.getResources().getDisplayMetrics().widthPixels * 2 / 3;
        // Multiplying before dividing keeps integer precision. For example, 1080 px wide gives a
        // 720 px square. MARGIN 0 drops the quiet zone ZXing adds, so the code fills the whole
        // bitmap.
        Bitmap qrBitmap = QRCode.from(url).withHint(EncodeHintType.MARGIN, 0).withSize(qrSize, qrSize).bitmap();

        ImageView qrImageView = findViewById(R.id.qr_image_view);
        qrImageView.setImageBitmap(qrBitmap);
    }
}
