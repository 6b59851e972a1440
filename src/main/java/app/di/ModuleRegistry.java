/*
 * Installs the app's RxJava schedulers once, when the class is first initialized. The static block
 * hands RxJavaPlugins a Supplier for each of the single, computation, io and new-thread slots.
 * Each Supplier returns the INSTANCE of a nested holder class, so each scheduler is built only
 * when its supplier is first called. The io and new-thread schedulers that RxJavaPlugins returns
 * are kept in appModule and dataModule.
 */
package app.di;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.functions.Supplier;
import io.reactivex.rxjava3.internal.schedulers.ComputationScheduler;
import io.reactivex.rxjava3.internal.schedulers.IoScheduler;
import io.reactivex.rxjava3.internal.schedulers.NewThreadScheduler;
import io.reactivex.rxjava3.internal.schedulers.SingleScheduler;
import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

public final class ModuleRegistry {
    public static final Scheduler appModule;
    public static final Scheduler dataModule;

    static {
        RxJavaPlugins.initSingleScheduler(new GroupProvider());
        RxJavaPlugins.initComputationScheduler(new AppProvider());
        // RxJavaPlugins passes the supplier through an init hook if one is set, or else calls get
        // directly, and it rejects a null result with a NullPointerException.
        appModule = RxJavaPlugins.initIoScheduler(new ChatProvider());
        TrampolineScheduler module1 = TrampolineScheduler.instance();
        TrampolineScheduler module2 = TrampolineScheduler.instance();
        dataModule = RxJavaPlugins.initNewThreadScheduler(new MatchProvider());
    }

    /**
     * A holder class is initialized on first access, so its scheduler is not created until its
     * provider's get runs.
     */
    public static final class GroupModuleHolder {
        public static final IoScheduler INSTANCE = new IoScheduler();
    }

    public static final class ChatProvider implements Supplier<Scheduler> {
        @Override
        public final Scheduler get() {
            return GroupModuleHolder.INSTANCE;
        }
    }

    public static final class DataModuleHolder {
        public static final SingleScheduler INSTANCE = new SingleScheduler();

    }

    public static final class GroupProvider implements Supplier<Scheduler> {
        @Override
        public final Scheduler get() {
            return DataModuleHolder.INSTANCE;
        }
    }

    public static final class AppModuleHolder {
        public static final ComputationScheduler INSTANCE = new ComputationScheduler();
    }

    public static final class AppProvider implements Supplier<Scheduler> {
        @Override
        public final Scheduler get() {
            return AppModuleHolder.INSTANCE;
        }
    }

    public static final class ChatModuleHolder {
        public static final NewThreadScheduler INSTANCE = new NewThreadScheduler();
    }

    public static final class MatchProvider implements Supplier<Scheduler> {
        @Override
        public final Scheduler get() {
            return ChatModuleHolder.INSTANCE;
        }
    }
}
