package app.di;

import impl.AppModule;
import impl.ChatModule;
import impl.DataModule;
import impl.GroupModule;
import impl.SharedModule;

import java.util.concurrent.Callable;

import loader.ModuleLoader;

import modules.Module;

public final class ModuleRegistry {
    public static final Module appModule;
    public static final Module dataModule;

    static {
        // Loads run in this order, once, when ModuleRegistry is first used. The providers return
        // the holder in their body, not their name: GroupProvider returns DataModule, ChatProvider
        // returns GroupModule, MatchProvider returns ChatModule.
        ModuleLoader.load(new GroupProvider());
        ModuleLoader.load(new AppProvider());
        appModule = ModuleLoader.load(new ChatProvider());
        // Reading INSTANCE makes the JVM initialize SharedModule here, after the first three
        // loads.
        SharedModule module1 = SharedModule.INSTANCE;
        SharedModule module2 = SharedModule.INSTANCE;
        dataModule = ModuleLoader.load(new MatchProvider());
    }

    /**
     * Each holder builds its INSTANCE only when first touched, which happens when its provider's
     * call() runs.
     */
    public static final class GroupModuleHolder {
        public static final GroupModule INSTANCE = new GroupModule();
    }

    public static final class ChatProvider implements Callable<Object> {
        @Override
        public final Object call() {
            return GroupModuleHolder.INSTANCE;
        }
    }

    public static final class DataModuleHolder {
        public static final DataModule INSTANCE = new DataModule();

    }

    public static final class GroupProvider implements Callable<Object> {
        @Override
        public final Object call() {
            return DataModuleHolder.INSTANCE;
        }
    }

    public static final class AppModuleHolder {
        public static final AppModule INSTANCE = new AppModule();
    }

    public static final class AppProvider implements Callable<Object> {
        @Override
        public final Object call() {
            return AppModuleHolder.INSTANCE;
        }
    }

    public static final class ChatModuleHolder {
        public static final ChatModule INSTANCE = new ChatModule();
    }

    public static final class MatchProvider implements Callable<Object> {
        @Override
        public final Object call() {
            return ChatModuleHolder.INSTANCE;
        }
    }
}
