/*
 * Declares the Hilt component tree for the app. SingletonC is the root; ServiceC and
 * ActivityRetainedC sit below it, ActivityC and ViewModelC below ActivityRetainedC, FragmentC and
 * ViewC below ActivityC, and ViewWithFragmentC below FragmentC. Each child is linked in through a
 * small module: its subcomponents attribute registers the child, and its Binds method exposes the
 * child's Builder as the matching Hilt builder type. A parent lists that module to become able to
 * create the child. The interfaces a component implements decide which injectors and entry points
 * can be reached from it.
 */
package com.zoho.cloudspend;

import com.zoho.cloudspend.di.MainModule;
import com.zoho.cloudspend.di.SettingsModule;
import com.zoho.cloudspend.network.ClientOAuthModule;
import com.zoho.cloudspend.viewmodel.CloudSpendViewModel_HiltModules;
import com.zoho.cloudspend.viewmodel.NotificationViewModel_HiltModules;
import com.zoho.cloudspend.viewmodel.WebviewViewModel_HiltModules;
import com.zoho.cloudspend.widget.ChecksWidgetRepository;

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
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

/**
 * Serves only as a namespace for the nested components and modules; the private constructor stops
 * anyone from creating an instance.
 */
public final class CloudSpendApplication_HiltComponents {
  private CloudSpendApplication_HiltComponents() {
  }

  /**
   * Component for views attached to a fragment. It lists no modules, so every binding it offers
   * comes from FragmentC and the components above it. It shares the ViewScoped scope with ViewC.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Extending the Hilt builder interface lets the Binds method below hand this builder out under
     * that type.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * FragmentC lists this module, which is what lets it create ViewWithFragmentC; if the module
   * left FragmentC's list, that child could not be reached.
   */
  @dagger.Module(
      subcomponents = CloudSpendApplication_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Binds maps requests for the Hilt builder type onto this component's own Builder, so no
     * method body is needed.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = CloudSpendApplication_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Fragment-scoped component. FragmentEntryPoint lets Hilt fetch the default ViewModel factories
   * for a fragment, and the ViewWithFragment builder entry point lets it build components for
   * views attached to a fragment.
   */
  @Subcomponent(
      modules = CloudSpendApplication_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  @dagger.hilt.android.scopes.FragmentScoped
  public static abstract class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Registers ViewC as a child of ActivityC, which lists this module.
   */
  @dagger.Module(
      subcomponents = CloudSpendApplication_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Component for views hosted directly by an activity. It has no modules of its own, so it sees
   * only the bindings of ActivityC and the components above it.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = CloudSpendApplication_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Holds the ViewModel bindings. Each BindsModule supplies the bindings for one of the three view
   * models, and HiltViewModelFactory reads them through ViewModelFactoriesEntryPoint. Objects
   * marked ViewModelScoped are shared within one ViewModel's component.
   */
  @Subcomponent(
      modules = {
          CloudSpendViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          NotificationViewModel_HiltModules.BindsModule.class,
          WebviewViewModel_HiltModules.BindsModule.class
      }
  )
  @dagger.hilt.android.scopes.ViewModelScoped
  public static abstract class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * ActivityRetainedC lists this module, so the activity component is always created from the
   * retained component.
   */
  @dagger.Module(
      subcomponents = CloudSpendApplication_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Activity-scoped component. Because it implements MainActivity_GeneratedInjector, MainActivity
   * can receive its fields. The fragment and view builder entry points let Hilt create FragmentC
   * and ViewC from an activity.
   */
  @Subcomponent(
      modules = {
          CloudSpendApplication_HiltComponents.FragmentCBuilderModule.class,
          CloudSpendApplication_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityScoped
  public static abstract class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * SingletonC lists this module, which makes the retained component a direct child of the root.
   */
  @dagger.Module(
      subcomponents = CloudSpendApplication_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Component that outlives a single activity instance and creates both ActivityC and ViewModelC.
   * The three KeyModules tell the ViewModel factory which view model classes can be injected, and
   * the saved-state and lifecycle modules supply a SavedStateHandle and retained-lifecycle
   * support.
   */
  @Subcomponent(
      modules = {
          CloudSpendApplication_HiltComponents.ActivityCBuilderModule.class,
          CloudSpendApplication_HiltComponents.ViewModelCBuilderModule.class,
          CloudSpendViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class,
          NotificationViewModel_HiltModules.KeyModule.class,
          WebviewViewModel_HiltModules.KeyModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityRetainedScoped
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = CloudSpendApplication_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Service-scoped component with no modules or injectors, so services see only the root's
   * bindings.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ServiceScoped
  public static abstract class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root component. It draws application-wide bindings from the application context,
   * ClientOAuthModule, MainModule and SettingsModule. It injects the application through
   * CloudSpendApplication_GeneratedInjector and exposes bindings through
   * ChecksWidgetRepository.WidgetEntryPoint. It carries both the jakarta and the javax Singleton
   * annotations, so bindings scoped with either one match this component.
   */
  @Component(
      modules = {
          ApplicationContextModule.class,
          ClientOAuthModule.class,
          CloudSpendApplication_HiltComponents.ActivityRetainedCBuilderModule.class,
          CloudSpendApplication_HiltComponents.ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          MainModule.class,
          SettingsModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public static abstract class SingletonC implements CloudSpendApplication_GeneratedInjector,
      ChecksWidgetRepository.WidgetEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }
}
