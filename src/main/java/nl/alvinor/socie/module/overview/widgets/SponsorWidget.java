/*
 * Sponsor card; the overview_id constructor also hands this view and the id to
 * AdvertisementHelper, while the other two constructors only inflate the layout.
 */
package nl.alvinor.socie.module.overview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AdvertisementHelper;

public class SponsorWidget extends FrameLayout {

	public SponsorWidget(Context context) {
		// The cast picks the AttributeSet overload; a bare null would also match the String
		// constructor and not compile.
		this(context, (AttributeSet) null);
	}

	public SponsorWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflate(context, R.layout.sponsor_widget, this);
	}

	public SponsorWidget(Context context, String overview_id) {
		this(context);

		// Init advertisement
		AdvertisementHelper.initAdvertisement(this.getContext(), this, overview_id);
	}
}
