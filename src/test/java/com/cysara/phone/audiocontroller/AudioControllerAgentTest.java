/*
 * Checks AudioControllerAgent on a two-modem device where two QcRilAudioHidlHal instances, ids 1
 * and 2, are registered before the agent starts. start gets the singleton, inits it on the main
 * looper and idles so work posted there finishes, and callbacks reads the controller's callback
 * list through reflection. Each HAL keeps the callback it was handed in its callback field, which
 * lets tests compare it with the controller's list and see it set back to null. Modem count
 * changes reach the agent as ACTION_MULTI_SIM_CONFIG_CHANGED broadcasts.
 */
package com.cysara.phone.audiocontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.UserManager;
import android.telephony.TelephonyManager;

import com.cysara.phone.ProcessState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.QcRilAudioHidlHal;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerAgentTest {
    private Application mContext;
    private QcRilAudioHidlHal mSlot1;
    private QcRilAudioHidlHal mSlot2;

    @Before
    public void setUp() throws Exception {
        // Clears the agent singleton, so getInstance builds a fresh agent with this test's
        // context.
        ProcessState.reset();
        mContext = RuntimeEnvironment.getApplication();
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setActiveModemCount(2);
        mSlot1 = new QcRilAudioHidlHal(1);
        mSlot1.register();
        mSlot2 = new QcRilAudioHidlHal(2);
        mSlot2.register();
    }

    private AudioControllerAgent start() {
        AudioControllerAgent agent = AudioControllerAgent.getInstance(mContext);
        agent.init(Looper.getMainLooper());
        shadowOf(Looper.getMainLooper()).idle();
        return agent;
    }

    private static List<IAudioControllerCallback> callbacks(AudioControllerAgent agent) {
        AudioController controller = ReflectionHelpers.getField(agent, "mAudioController");
        return controller.mCallbacks;
    }

    /**
     * Both calls pass 2 as the extra; the tests expect the agent to follow TelephonyManager's
     * active modem count instead, so count 1 with extra 2 still shrinks to one callback.
     */
    private void multiSimConfig(int extra) {
        mContext.sendBroadcast(new Intent(TelephonyManager.ACTION_MULTI_SIM_CONFIG_CHANGED)
                .putExtra(TelephonyManager.EXTRA_ACTIVE_SIM_SUPPORTED_COUNT, extra));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callbacksServeTheRilThroughAudioManager() {
        AudioControllerAgent agent = start();
        // One callback per slot, in slot order, each the one that slot's HAL holds.
        assertEquals(List.of(mSlot1.callback, mSlot2.callback), callbacks(agent));

        // A RIL setParameters call returns 0 and lands in AudioManager, and getParameters through
        // the other slot reads "k=v" back from the same AudioManager.
        assertEquals(0, mSlot2.callback.setParameters("k=v;"));
        assertEquals("v", shadowOf(mContext.getSystemService(AudioManager.class)).getParameter("k"));
        assertEquals("k=v", mSlot1.callback.getParameters("k"));
    }

    @Test
    public void multiSimConfigFollowsTheActiveModemCount() {
        AudioControllerAgent agent = start();
        IAudioControllerCallback first = callbacks(agent).get(0);
        shadowOf(mContext.getSystemService(TelephonyManager.class)).setActiveModemCount(1);
        multiSimConfig(2);
        // Shrinking to one modem keeps the first callback object and drops the second.
        assertEquals(List.of(first), callbacks(agent));

        shadowOf(mContext.getSystemService(TelephonyManager.class)).setActiveModemCount(2);
        multiSimConfig(2);
        assertEquals(2, callbacks(agent).size());
        // Growing back keeps the same first object and adds a new one for slot 2, which that HAL
        // now holds.
        assertEquals(first, callbacks(agent).get(0));
        assertEquals(mSlot2.callback, callbacks(agent).get(1));
    }

    @Test
    public void otherUsersGetNothing() {
        // For a user that isn't the system user, no controller is built, no callback reaches a HAL
        // and no MultiSimConfigReceiver is registered.
        shadowOf(mContext.getSystemService(UserManager.class)).setIsSystemUser(false);
        AudioControllerAgent agent = start();
        assertNull(ReflectionHelpers.getField(agent, "mAudioController"));
        assertNull(mSlot1.callback);
        assertTrue(shadowOf(mContext).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof MultiSimConfigReceiver));
    }

    @Test
    public void cleanUpDisposesEverything() {
        AudioControllerAgent agent = start();
        AudioController controller = ReflectionHelpers.getField(agent, "mAudioController");
        // cleanUp empties the callback list, clears both HALs' callbacks and unregisters the
        // receiver.
        agent.cleanUp();
        assertEquals(List.of(), controller.mCallbacks);
        assertNull(mSlot1.callback);
        assertNull(mSlot2.callback);
        assertTrue(shadowOf(mContext).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof MultiSimConfigReceiver));
    }
}
