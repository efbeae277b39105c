/*
 * Checks how PluginRegistry finds plugins and how the step counter plugin talks to its step
 * service under Robolectric. The step tests install a binder for TodayStepService and run a query.
 * They then idle the main looper so the service connection and the plugin's callback are
 * delivered. In the registry test, each PluginHost subclass takes its plugin map from a static
 * field, because building a host is what fills the registry. getPlugin returns both plugins found
 * by class name and plugins a host registers.
 */
package com.selnotro.atwork.infrastructure.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.RemoteException;

import com.selnotro.atwork.infrastructure.model.step.StepRecord;
import com.selnotro.atwork.infrastructure.plugin.step.IStepCounterPlugin;
import com.selnotro.atwork.infrastructure.plugin.zebra.IZebraPlugin;
import com.selnotro.atwork.infrastructure.pluginhost.PluginHost;
import com.today.step.lib.TodayStepService;
import com.today.step.lib.b;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginRegistryTest {

    /**
     * Fully qualified name of the step counter class the registry is expected to find and load.
     */
    private static final String STEP_COUNTER = "com.velbevan.workplus.stepCounter.StepCounterPlugin";

    private Application app;
    private ShadowApplication shadowApp;
    private ComponentName stepService;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // The component the plugin binds and starts, so each started intent can be compared with
        // it.
        stepService = new ComponentName(app, TodayStepService.class);
        // as on a device: unbinding calls no onServiceDisconnected
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Each list handed to the callback is copied, so the test checks the records exactly as they
     * were delivered. The result stays empty until the caller idles the main looper.
     */
    private List<List<StepRecord>> query(IStepCounterPlugin plugin) {
        List<List<StepRecord>> results = new ArrayList<>();
        // The callback is a Kotlin function, so it must return Unit.INSTANCE.
        plugin.queryStepRecords(app, records -> {
            results.add(new ArrayList<>(records));
            return Unit.INSTANCE;
        });
        return results;
    }

    @Test
    public void theStepCounterRegistersWhenFoundAndAnswersThroughItsService() {
        assertTrue(PluginRegistry.isClassAvailable(STEP_COUNTER));
        IStepCounterPlugin plugin = PluginRegistry.getPlugin(IStepCounterPlugin.class);
        assertNotNull(plugin);
        assertEquals(STEP_COUNTER, plugin.getClass().getName());

        // The binder installed here is the one the real service returns from onBind, and here it
        // answers with an empty list.
        plugin.init(app);
        shadowApp.setComponentNameAndServiceForBindService(stepService,
                Robolectric.buildService(TodayStepService.class).create().get().onBind(null));
        List<List<StepRecord>> first = query(plugin);
        // Nothing arrives before the looper runs, which shows the first answer is asynchronous.
        assertTrue(first.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(Collections.emptyList()), first);
        // After answering, the plugin leaves no ServiceConnection bound with the shadow.
        assertTrue(shadowApp.getBoundServiceConnections().isEmpty());
        List<android.content.Intent> started = new ArrayList<>(shadowApp.getAllStartedServices());
        assertFalse(started.isEmpty());
        for (android.content.Intent intent : started) {
            assertEquals(stepService, intent.getComponent());
        }
        // the bound service is kept: the next query answers at once, without starting it again
        assertEquals(1, query(plugin).size());
        assertEquals(started, shadowApp.getAllStartedServices());
    }

    @Test
    public void aDeadStepServiceIsBoundAgainAndItsRecordsAreRead() {
        // A new instance rather than the registry's, so no binder held from the previous test is
        // reused.
        IStepCounterPlugin plugin = new com.velbevan.workplus.stepCounter.StepCounterPlugin();
        boolean[] dead = {false};
        b.a_2 flaky = new b.a_2() {
            @Override
            public int ayR() throws RemoteException {
                if (dead[0]) {
                    throw new RemoteException("gone");
                }
                return 12;
            }

            @Override
            public String ayQ() {
                return "[{\"today\":\"2026-12-16\",\"date\":1765843200000,\"step\":4321}]";
            }
        };
        shadowApp.setComponentNameAndServiceForBindService(stepService, flaky);
        List<List<StepRecord>> first = query(plugin);
        shadowOf(Looper.getMainLooper()).idle();
        // The number of service starts one bind round causes, used below as the unit for the
        // second round.
        int starts = shadowApp.getAllStartedServices().size();
        StepRecord record = first.get(0).get(0);
        assertEquals("2026-12-16", record.today);
        assertEquals(4321, record.step);

        // From here the old binder throws, so the next query must bind again and reaches the real
        // service's binder, which has no records.
        dead[0] = true;
        shadowApp.setComponentNameAndServiceForBindService(stepService,
                Robolectric.buildService(TodayStepService.class).create().get().onBind(null));
        List<List<StepRecord>> second = query(plugin);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(Collections.emptyList()), second);
        // Twice the count shows that the rebind started the service as many times again as the
        // first bind did.
        assertEquals(2 * starts, shadowApp.getAllStartedServices().size());
    }

    private static class ZebraHost extends PluginHost {
        /**
         * Static, so the map can be chosen before each new ZebraHost(), since building the host is
         * what registers it.
         */
        static Map<Class<? extends IPlugin>, IPlugin> toCreate;

        @Override
        public Map<Class<? extends IPlugin>, IPlugin> createPlugins() {
            return toCreate;
        }
    }

    @Test
    public void onlyRegisteredPluginsAreFoundAndMissingOrUnmakeableClassesAreNotAvailable() {
        // A null map registers nothing, and looking up a null class gives null rather than
        // throwing.
        ZebraHost.toCreate = null;
        new ZebraHost();
        assertNull(PluginRegistry.getPlugin(IZebraPlugin.class));
        assertNull(PluginRegistry.getPlugin(null));

        // Two distinct proxies of the same interface whose methods all return null; they serve
        // only as identities.
        IZebraPlugin first = (IZebraPlugin) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IZebraPlugin.class}, (p, m, a) -> null);
        IZebraPlugin second = (IZebraPlugin) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{IZebraPlugin.class}, (p, m, a) -> null);
        ZebraHost.toCreate = Collections.singletonMap(IZebraPlugin.class, first);
        new ZebraHost();
        ZebraHost.toCreate = Collections.singletonMap(IZebraPlugin.class, second);
        new ZebraHost();
        // The later host replaces the earlier entry under the same interface key.
        assertSame(second, PluginRegistry.getPlugin(IZebraPlugin.class));
        // Lookup is by the exact key class, so the base interface finds nothing.
        assertNull(PluginRegistry.getPlugin(IPlugin.class));

        assertFalse(PluginRegistry.isClassAvailable("com.velbevan.noSuch.Plugin"));
        // An interface cannot be instantiated, so its name does not count as an available class.
        assertFalse(PluginRegistry.isClassAvailable(IZebraPlugin.class.getName()));
    }
}
