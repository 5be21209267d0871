/*
 * Declares a Dagger component tree rooted at SingletonC, where each child is attached by a builder
 * module whose subcomponents attribute names it: SingletonC parents ServiceC and
 * ActivityRetainedC, ActivityRetainedC parents ActivityC and ViewModelC, ActivityC parents
 * FragmentC and ViewC, and FragmentC parents ViewWithFragmentC. Each builder module also binds the
 * child's Builder to a Hilt builder interface, so Hilt's component managers can ask for, say, an
 * ActivityComponentBuilder and receive the builder for ActivityC. The extended entry-point
 * interfaces turn the components into accessors for code that is not injected, and each view
 * model's modules are split between ActivityRetainedC and ViewModelC.
 */
package com.draretec.colleges;

import com.draretec.colleges.di.DatabaseEntryPoint;
import com.draretec.colleges.di.DatabaseModule;
import com.draretec.colleges.di.NetworkModule;
import com.draretec.colleges.ui.components.ProfileRepositoryEntryPoint;
import com.draretec.colleges.ui.screens.profile.DataLoadStatusManagerEntryPoint;
import com.draretec.colleges.ui.screens.splash.UpdateManagerEntryPoint;
import com.draretec.colleges.ui.viewmodels.AttendanceViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.AuthViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.DashboardViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.DownloadsViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.ExamAttendanceViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.ExamTakingViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.ExamsViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.ExcelViewerViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.ExportSessionsViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.LeavesViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.LibraryViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.PageMaintenanceViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.ProfileViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.ScheduleViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.SessionsViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.StudentScannerViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.StudentStatisticsViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.StudentTeamGradesViewModel_HiltModules;
import com.draretec.colleges.ui.viewmodels.StudentViewModel_HiltModules;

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
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Holder only: the private constructor blocks instances, and Dagger works from the nested abstract
 * types and their annotations.
 */
public final class CollegesApplication_HiltComponents {
  @Component(
      modules = {
          ApplicationContextModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          DatabaseModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          NetworkModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements CollegesApplication_GeneratedInjector,
      DatabaseEntryPoint,
      ProfileRepositoryEntryPoint,
      DataLoadStatusManagerEntryPoint,
      UpdateManagerEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Attaches ServiceC as a child of the component that installs this module, here SingletonC, and
   * makes ServiceC.Builder injectable there.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * A request for ServiceComponentBuilder receives the ServiceC builder; this is only an alias
     * and adds no new instance type.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Attaches ActivityRetainedC under SingletonC; every activity-level and view-model-level
   * component hangs below this one.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Lets code that only knows ActivityRetainedComponentBuilder obtain the builder for
     * ActivityRetainedC.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so ActivityC is created beneath it and sees its bindings as
   * well as SingletonC's.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Maps the Hilt ActivityComponentBuilder type to ActivityC's builder.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Also installed in ActivityRetainedC, which makes ViewModelC a sibling of ActivityC rather than
   * its child, so view model bindings cannot reach activity-level ones.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Maps ViewModelComponentBuilder to ViewModelC's builder for the view model factory to use.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityC, so ViewC components are children of the activity component.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityC, putting FragmentC under the activity component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in FragmentC, so ViewWithFragmentC sits one level deeper than ViewC and can reach
   * fragment-level bindings that ViewC cannot.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Leaf component with no modules of its own; it only exposes bindings inherited from SingletonC.
   */
  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent,
      GeneratedComponent {
    /**
     * Dagger implements this builder; all of its methods come from ServiceComponentBuilder.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Each KeyModule here pairs with the BindsModule of the same view model in ViewModelC, and the
   * same nineteen view models appear in both lists; keep the two lists in step when adding or
   * removing a view model.
   */
  @Subcomponent(
      modules = {
          AttendanceViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          DashboardViewModel_HiltModules.KeyModule.class,
          DownloadsViewModel_HiltModules.KeyModule.class,
          ExamAttendanceViewModel_HiltModules.KeyModule.class,
          ExamTakingViewModel_HiltModules.KeyModule.class,
          ExamsViewModel_HiltModules.KeyModule.class,
          ExcelViewerViewModel_HiltModules.KeyModule.class,
          ExportSessionsViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          LeavesViewModel_HiltModules.KeyModule.class,
          LibraryViewModel_HiltModules.KeyModule.class,
          PageMaintenanceViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          ScheduleViewModel_HiltModules.KeyModule.class,
          SessionsViewModel_HiltModules.KeyModule.class,
          StudentScannerViewModel_HiltModules.KeyModule.class,
          StudentStatisticsViewModel_HiltModules.KeyModule.class,
          StudentTeamGradesViewModel_HiltModules.KeyModule.class,
          StudentViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Builder reached through ActivityRetainedCBuilderModule's binding.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Activity-level component: besides acting as MainActivity's injector, it exposes the default
   * view model factories and the fragment and view builders through its entry points.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    // Builder that Hilt obtains as an ActivityComponentBuilder from ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Holds each view model's BindsModule together with the Hilt view model factory module; it
   * installs no builder modules, so it has no children.
   */
  @Subcomponent(
      modules = {
          AttendanceViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          DashboardViewModel_HiltModules.BindsModule.class,
          DownloadsViewModel_HiltModules.BindsModule.class,
          ExamAttendanceViewModel_HiltModules.BindsModule.class,
          ExamTakingViewModel_HiltModules.BindsModule.class,
          ExamsViewModel_HiltModules.BindsModule.class,
          ExcelViewerViewModel_HiltModules.BindsModule.class,
          ExportSessionsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          LeavesViewModel_HiltModules.BindsModule.class,
          LibraryViewModel_HiltModules.BindsModule.class,
          PageMaintenanceViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          ScheduleViewModel_HiltModules.BindsModule.class,
          SessionsViewModel_HiltModules.BindsModule.class,
          StudentScannerViewModel_HiltModules.BindsModule.class,
          StudentStatisticsViewModel_HiltModules.BindsModule.class,
          StudentTeamGradesViewModel_HiltModules.BindsModule.class,
          StudentViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    // Builder obtained as a ViewModelComponentBuilder from ActivityRetainedC.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Leaf component under ActivityC with no modules of its own.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent,
      GeneratedComponent {
    /**
     * Builder reached through ViewCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Fragment-level component whose only module attaches ViewWithFragmentC beneath it.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  public abstract static class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    /**
     * Builder obtained as a FragmentComponentBuilder from ActivityC.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Leaf component under FragmentC, so it inherits activity- and fragment-level bindings.
   */
  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Builder reached through ViewWithFragmentCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Blocks instantiation of the holder class.
   */
  private CollegesApplication_HiltComponents() {
  }
}
