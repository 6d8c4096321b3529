package app.storage;

import coroutines.Dispatchers;
import scheduling.SchedulerDispatcher;
import scheduling.SingletonLambda3;

public abstract class DefaultConfig {
    public static final SingletonLambda3 DEFAULT;

    static {
        // Reading the dispatcher first makes sure the dispatchers are initialized.
        SchedulerDispatcher defaultDispatcher = Dispatchers.defaultDispatcher;
        // DEFAULT is assigned only after the dispatcher read above, so keep this order.
        DEFAULT = SingletonLambda3.INSTANCE;
    }
}
