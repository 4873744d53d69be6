import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.Set;

/**
 * Rewrites a pre-AndroidX library (android.support.* classes, XML tags, manifest) to AndroidX with Jetifier's default
 * mapping, what the Android Gradle plugin does with android.enableJetifier=true; tools/android-res.sh runs it on every
 * AAR whose classes still use the old support library, before unpacking it.
 * Usage (single-file program, jetifier-processor/-core and their dependencies on the class path):
 *   java -cp 'target/jetifier/*' tools/Jetify.java in.aar out.aar
 */
public class Jetify {
    public static void main(String[] args) {
        // config, reversedMode, rewritingSupportLib, useFallbackIfTypeIsMissing, allowAmbiguousPackages, stripSignatures,
        // dataBindingVersion, timestampsPolicy (the defaults of the Kotlin API)
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        // copyUnmodifiedLibsAlso: write out.aar even when nothing needed rewriting; skipLibsWithAndroidXReferences: no
        processor.transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
