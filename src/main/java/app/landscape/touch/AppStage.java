/*
 * Builds and drives the app's landscape stage. createStage configures a YoStage from the app's
 * renderer, role and refresh mode, start prepares the egg hunt and listens for its changes, and
 * dispose drops that listener. Each landscape change queues a main-thread check. For a premium
 * landscape under trial, that check counts down trial days and shows a guide step, or resets the
 * location and home landscape once the trial has run out.
 */
package app.landscape.touch;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import common.core.Log;
import lib.core.Threads;
import rs.lib.mp.Debug;
import core.base.gl.GlRenderer;

import app.main.MainApp;
import app.data.landscape.filter.LandscapeFilter;

import rs.lib.mp.time.TimeUtil;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.util.StringUtil;

import yo.activity.ActivityFragment;
import yo.activity.guide.GuideManager;
import yo.activity.guide.LandscapeGuideStep;
import yo.host.Host;
import yo.host.license.LicenseManager;
import yo.host.settings.helper.EggHuntHelper;
import yo.host.settings.helper.ParallaxHelper;
import yo.host.settings.helper.PremiumStatus;
import yo.host.stage.StageScreen;
import yo.lib.gl.effects.eggHunt.EggHuntModel;
import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;
import yo.lib.gl.stage.model.YoStageModel;
import yo.lib.model.repository.Options;
import yo.lib.model.location.moment.MomentDay;
import yo.lib.mp.model.location.WeatherLocation;
import yo.lib.mp.model.location.WeatherSettingsPresenter;
import yo.lib.mp.model.location.store.LocationSettingsStore;

public class AppStage extends StageScreen {
   private MainApp app;
   private EventListener<Event> eggHuntListener = new EventListener<Event>() {
      @Override
      public void onEvent(Event e) {
         AppStage.this.onEggHuntChanged(e);
      }
   };

   public AppStage(MainApp app) {
      this.app = app;
   }

   /**
    * Applies only to premium landscapes while trials are on and the user is not premium. It skips
    * native landscapes covered by a native license. The day counter drops by one on a call made
    * more than 24 hours (86400000 ms) after the stored timestamp.
    */
   private void checkTrialLandscape(final String landscapeId) {
      Host host = Host.getInstance();
      LandscapeInfo info = LandscapeInfoCollection.get(landscapeId);
      LicenseManager licenseManager = host.getSettings().getLicense();
      boolean isTrialLandscape = info.isNative() && licenseManager.hasNativeLicense();
      if (info.isPremium() && licenseManager.isTrialEnabled() && !PremiumStatus.isPremium() && !isTrialLandscape) {
         boolean showTrialStep = false;
         long trialTimestamp = info.getTrialTimestamp();
         long now = System.currentTimeMillis();
         int trialDaysCounter = info.getTrialDaysCounter();
         // Counter 3 with a 30-hour-old timestamp becomes 2, the timestamp moves to now and the
         // step shows. Counter 1 in the same case becomes 0, with timestamp 0 and no step. A
         // timestamp from yesterday only 10 hours old leaves the counter as is and shows nothing.
         // A timestamp from today shows the step.
         if (trialDaysCounter > 0) {
            showTrialStep = true;
            if (!TimeUtil.isToday(trialTimestamp)) {
               if (now - trialTimestamp > 86400000L) {
                  --trialDaysCounter;
                  info.setTrialDaysCounter(trialDaysCounter);
                  info.setTrialTimestamp(now);
                  showTrialStep = trialDaysCounter != 0;
                  if (trialDaysCounter == 0) {
                     info.setTrialTimestamp(0L);
                  }
               } else {
                  showTrialStep = false;
               }
            }

            // Tests the timestamp read on entry, so a today or future value is moved to now. A
            // future value on a later day also hid the step above, because the time difference is
            // negative.
            if (TimeUtil.isToday(trialTimestamp) || trialTimestamp > now) {
               info.setTrialTimestamp(now);
            }

            info.setTrialDaysCounter(trialDaysCounter);
            info.apply();
         } else {
            // Counter already zero means the trial is over, so this landscape is removed from the
            // current location and the home setting.
            clearHomeLandscape(landscapeId);
         }

         if (showTrialStep && this.app.getFragment() instanceof ActivityFragment) {
            ActivityFragment activityFragment = (ActivityFragment)this.app.getFragment();
            if (activityFragment == null) {
               throw new NullPointerException("fragment is null, myApp.getFragment()=" + this.app.getFragment());
            } else {
               GuideManager guideManager = activityFragment.getGuideManager();
               LandscapeGuideStep step = new LandscapeGuideStep(guideManager, info.getId(), info.getManifest().drawableId);
               TimeUtil.isToday(trialTimestamp);

               guideManager.showStep(step);
            }
         }
      }
   }

   /**
    * Reads the model on the calling thread, then on the main thread finishes the hunt and writes
    * the options.
    */
   private void onEggHuntChanged(Event event) {
      final EggHuntModel eggHuntModel = stage.getModel().eggHuntModel;
      Threads.get().main.execute(new Function0<Unit>() {
         @Override
        public Unit invoke() {
            EggHuntHelper.finish(eggHuntModel);
            Options.getWrite().apply();
            return null;
         }
      });
   }

   /**
    * Replaces the given landscape with the village landscape wherever it is selected, on the
    * current location and as home landscape, then saves the settings.
    */
   private void clearHomeLandscape(String landscapeId) {
      Host host = Host.getInstance();
      WeatherSettingsPresenter settings = host.getSettings().getPresenter();
      WeatherLocation weatherLocation = this.app.getAppModel().getLocationManager().getCurrentLocation();
      if (StringUtil.isSame(weatherLocation.getLandscapeId(), landscapeId)) {
         weatherLocation.setLandscapeId("com.yowindow.village");
         weatherLocation.update();
      }

      LocationSettingsStore delegate = settings.getStore();
      if (StringUtil.isSame(delegate.getHomeLandscape(), landscapeId)) {
         delegate.setHomeLandscape("com.yowindow.village");
         weatherLocation.update();
      }

      settings.save();
   }

   @Override
   public void start() {
      super.start();
      EggHuntModel eggHunt = stage.getModel().eggHuntModel;
      EggHuntHelper.prepare(eggHunt);
      eggHunt.onChange.add(eggHuntListener);
   }

   @Override
   public void dispose() {
      // With no stage ever created, returns without calling super.dispose.
      if (stage == null) {
         return;
      }
      EggHuntModel eggHunt = stage.getModel().eggHuntModel;
      if (eggHunt.onChange.has(eggHuntListener)) {
         eggHunt.onChange.remove(eggHuntListener);
      }

      super.dispose();
   }

   @Override
   protected YoStage createStage() {
      GlRenderer renderer = app.getGameSession().getStage().getRenderer();
      YoStage stage = new YoStage(app.getContext(), renderer, this.app.getStageConfig());
      stage.name = "YoStage App";
      if (this.app.getFragment() != null) {
         stage.activityContext = this.app.getFragment().getActivity();
      }

      YoStageModel model = stage.getModel();
      model.name = "YoStage App";
      model.clipDir = "clip";
      stage.getStageModel().appRole = this.app.getAppRole();
      // When Debug.noParallax is set, parallax stays off, because updateParallax then changes
      // nothing.
      stage.setParallaxEnabled(!Debug.noParallax);
      this.setRefreshMode(this.app.getRefreshMode());
      this.stage = stage;
      // Egg hunt is enabled only around Easter with fun enabled, outside app roles 2 and 3 and
      // outside demo and test modes.
      model.eggHuntModel.setEnabled(model.momentModel.day.isNotableDate(MomentDay.EASTER) && model.haveFun() && this.app.getAppRole() != 3 && this.app.getAppRole() != 2 && !Debug.demo && !Log.isTest);
      return stage;
   }

   /**
    * The landscape id is read at once but the check is posted. The screen may be disposed by the
    * time it runs, so that is tested first. The sky landscape, app role 2 and landscapes the
    * filter rejects skip the trial check.
    */
   @Override
   protected void onLandscapeChanged() {
      final String landscapeId = this.stage.getLandscape().info.getId();
      Threads.get().main.post(new Function0<Unit>() {
         @Override
        public Unit invoke() {
            if (AppStage.this.disposed) {
               return null;
            } else if ("com.yowindow.sky".equals(landscapeId)) {
               return null;
            } else {
               if (AppStage.this.app.getAppRole() != 2 && LandscapeFilter.isSupported(landscapeId)) {
                  AppStage.this.checkTrialLandscape(landscapeId);
               }

               return null;
            }
         }
      });
   }

   @Override
   protected void updateParallax() {
      if (!Debug.noParallax) {
         this.stage.setParallaxEnabled(ParallaxHelper.isParallaxEnabled());
      }

   }
}
