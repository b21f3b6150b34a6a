/*
 * AppComponent built from an AppModule that resolves getDatabase by first obtaining the Context
 * from the module and then asking the module for the database.
 */
package ch.pete.wakeupwell.di;

import ch.pete.wakeupwell.db.MobileDatabase;

import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {
  private final AppModule module;

  private DaggerAppComponent(AppModule module) {
    this.module = module;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public MobileDatabase getDatabase() {
    AppModule appModule = module;
    // Each call goes back to the module, so whether the same database instance is returned depends
    // on AppModule.provideDatabase.
    return DatabaseFactory.provideDatabase(appModule, ContextFactory.provideContext(appModule));
  }

  public static final class Builder {
    private AppModule module;

    private Builder() {
    }

    public Builder appModule(AppModule module) {
      Preconditions.checkNotNull(module);
      this.module = module;
      return this;
    }

    public AppComponent build() {
      // Building without appModule throws, because the module is required.
      Preconditions.checkBuilderRequirement(module, AppModule.class);
      return new DaggerAppComponent(module);
    }
  }
}
