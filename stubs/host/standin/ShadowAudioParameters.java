/*
 * Stand-in for the audio HAL's parameters, which this host lacks (Robolectric's AudioManager keeps
 * what setParameters gives it but answers getParameters with null): a Robolectric shadow,
 * installed through robolectric.properties, that answers getParameters from the kept values as
 * "key=value" pairs joined by ';'.
 */
package standin;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.StringJoiner;

@Implements(AudioManager.class)
public class ShadowAudioParameters extends ShadowAudioManager {
    @Implementation
    protected String getParameters(String keys) {
        StringJoiner pairs = new StringJoiner(";");
        for (String key : keys.split(";")) {
            String value = getParameter(key);
            if (value != null) {
                pairs.add(key + "=" + value);
            }
        }
        return pairs.toString();
    }
}
