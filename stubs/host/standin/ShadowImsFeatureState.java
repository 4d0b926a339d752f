/*
 * Stand-in for the IMS service's feature state, which this host lacks (ImsMmTelManager's
 * getFeatureState throws here): a Robolectric shadow, installed through robolectric.properties,
 * that answers getFeatureState on the given executor from the state the run gives the
 * subscription's manager (ImsMmTelManager.createForSubscriptionId hands out one per subscription).
 */
package standin;

import android.telephony.ims.ImsMmTelManager;
import android.telephony.ims.feature.ImsFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImsMmTelManager;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

@Implements(ImsMmTelManager.class)
public class ShadowImsFeatureState extends ShadowImsMmTelManager {
    private volatile int mFeatureState = ImsFeature.STATE_UNAVAILABLE;

    public static void setFeatureState(int subId, int state) {
        ShadowImsFeatureState shadow =
                Shadow.extract(ImsMmTelManager.createForSubscriptionId(subId));
        shadow.mFeatureState = state;
    }

    @Implementation
    protected void getFeatureState(Executor executor, Consumer<Integer> callback) {
        int state = mFeatureState;
        executor.execute(() -> callback.accept(state));
    }
}
