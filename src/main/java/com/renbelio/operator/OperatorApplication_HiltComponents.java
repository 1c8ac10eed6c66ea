/*
 * Declares the dependency-injection component tree: a Singleton root plus retained, activity,
 * view-model, fragment, view, view-with-fragment and service subcomponents, each an abstract class
 * for Dagger to implement. Each builder module names one child subcomponent and binds its Builder
 * to the matching Hilt builder interface. Installing that module is what links parent to child:
 * root to retained and service, retained to activity and view-model, activity to fragment and
 * view, and fragment to view-with-fragment. A child can only be built from a live parent, so the
 * root must exist before anything below it.
 */
package com.renbelio.operator;

import com.renbelio.operator.di.AppModule;
import com.renbelio.operator.ui.screens.barcodedesigner.BarcodeDesignerViewModel_HiltModules;
import com.renbelio.operator.ui.screens.billing.BillingViewModel_HiltModules;
import com.renbelio.operator.ui.screens.products.ProductsViewModel_HiltModules;
import com.renbelio.operator.ui.screens.recent.RecentBillsViewModel_HiltModules;
import com.renbelio.operator.ui.screens.setup.SetupViewModel_HiltModules;
import com.renbelio.operator.ui.screens.stockcount.StockCountViewModel_HiltModules;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * Holder only: the private constructor blocks instantiation, and only the nested types are used.
 */
public final class OperatorApplication_HiltComponents {

  private OperatorApplication_HiltComponents() {
  }

  /**
   * Leaf of the tree, reached only through FragmentC's builder module, so views built here also
   * see fragment, activity and root bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements GeneratedComponent,
      ViewWithFragmentComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC and parent of ViewWithFragmentC. The entry-point interfaces let code
   * holding a built FragmentC fetch that child's builder and the fragment's default view-model
   * factories.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  public abstract static class FragmentC implements GeneratedComponent,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, DefaultViewModelFactories.FragmentEntryPoint,
      FragmentComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC with no modules of its own, so every binding it serves comes from the
   * components above it.
   */
  @Subcomponent
  public abstract static class ViewC implements GeneratedComponent,
      ViewComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Holds one BindsModule per screen view model plus the factory module. The matching KeyModules
   * are listed in ActivityRetainedC, so each of the six screens appears in both lists.
   */
  @Subcomponent(
      modules = {
          BarcodeDesignerViewModel_HiltModules.BindsModule.class,
          BillingViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          ProductsViewModel_HiltModules.BindsModule.class,
          RecentBillsViewModel_HiltModules.BindsModule.class,
          SetupViewModel_HiltModules.BindsModule.class,
          StockCountViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements GeneratedComponent,
      ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint {
    // Built from ActivityRetainedC through ViewModelCBuilderModule. Its
    // ViewModelFactoriesEntryPoint is how HiltViewModelFactory reads view-model bindings out of a
    // built instance.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC and parent of ViewC and FragmentC. Implementing
   * MainActivity_GeneratedInjector gives it injectMainActivity, which fills MainActivity's
   * injected members.
   */
  @Subcomponent(
      modules = {
          ViewCBuilderModule.class,
          FragmentCBuilderModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          HiltWrapper_ActivityModule.class
      }
  )
  public abstract static class ActivityC implements GeneratedComponent,
      MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Bindings marked ActivityRetainedScoped yield one instance per retained component, which Hilt
   * keeps across activity recreation. This component parents ActivityC and ViewModelC.
   */
  @ActivityRetainedScoped
  @Subcomponent(
      modules = {
          BarcodeDesignerViewModel_HiltModules.KeyModule.class,
          BillingViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ProductsViewModel_HiltModules.KeyModule.class,
          RecentBillsViewModel_HiltModules.KeyModule.class,
          SetupViewModel_HiltModules.KeyModule.class,
          StockCountViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements GeneratedComponent,
      ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonC with no modules, so services resolve only root-level bindings.
   */
  @Subcomponent
  public abstract static class ServiceC implements GeneratedComponent,
      ServiceComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root of the tree. AppModule and ApplicationContextModule supply app-wide bindings, and
   * OperatorApplication_GeneratedInjector adds the method that injects the application. It carries
   * Singleton from both the jakarta and javax inject packages, so bindings with either annotation
   * can be held here.
   */
  @Singleton
  @Component(
      modules = {
          ApplicationContextModule.class,
          AppModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @javax.inject.Singleton
  public abstract static class SingletonC implements GeneratedComponent,
      OperatorApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent {
  }

  /**
   * Listing a subcomponent in a module makes its Builder injectable in the installing component,
   * and the Binds method exposes that Builder under the Hilt interface that the managers request.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC; FragmentComponentManager reaches this builder through ActivityC's
   * FragmentComponentBuilderEntryPoint.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC beside FragmentCBuilderModule, so views and fragments are sibling
   * children of the activity.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so view-model components hang off the retained component, not
   * off an activity.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC; ActivityComponentManager reaches this builder through that
   * component's entry point.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, making the retained component the only link between the root and
   * activities.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, so services take their component straight from the root.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
