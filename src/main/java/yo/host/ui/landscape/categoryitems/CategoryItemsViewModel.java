/*
 * Android view model that shows the cards of one category passed in a Bundle. The cards come
 * straight from the bundle's category item, or, when that item has no cards, from loading
 * categories through a CategoryLoader and picking the one with the same id. Results leave through
 * relays: itemsState and loadingState hold the current list and busy flag, while the publish
 * relays carry navigation requests, single-card updates, action-mode state and list changes.
 * startWithArgs must run first, since every argument accessor, the lazy category key and the list
 * listeners depend on it. Clicks either toggle selection in the ActionModeController or request
 * opening a card, and the card screen's result moves the selected mark.
 */
package yo.host.ui.landscape.categoryitems;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Observer;

import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import common.core.Log;
import app.core.relay.BehaviorRelay;
import app.core.relay.PublishRelay;

import rs.lib.mp.FeatureFlags;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.event.EventListeners;

import yo.host.Host;
import yo.host.ui.landscape.OrganizerParams;
import yo.host.ui.landscape.actionmode.ActionModeController;
import yo.host.ui.landscape.card.LandscapeCardFragment;
import yo.host.ui.landscape.model.CategoryItem;
import yo.host.ui.landscape.model.LandscapeCardItem;
import yo.host.ui.landscape.repository.CategoryLoader;
import yo.host.ui.landscape.viewmodel.state.ActionModeState;
import yo.host.ui.landscape.viewmodel.state.ActivityTransitionState;
import yo.host.ui.landscape.viewmodel.state.category.CategoryState;
import yo.host.ui.landscape.viewmodel.state.category.ItemChange;

/**
 * Event relays are public fields the view subscribes to directly, while the two state relays are
 * reached through getters.
 */
public final class CategoryItemsViewModel extends AndroidViewModel {
   public static final int TYPE_ITEM = 1;
   /**
    * Holds action-mode state and selection; its itemChanges stream feeds applyListChange once
    * startWithArgs has subscribed.
    */
   private final ActionModeController interactor;
   public final PublishRelay<ActivityTransitionState> navigationEvents;
   public final PublishRelay<LandscapeCardItem> itemUpdateEvents;
   public final PublishRelay<ActionModeState> categoryEvents;
   public final PublishRelay<ItemChange> listChangeEvents;
   public final PublishRelay<Object> refreshEvents;
   /**
    * Starts false and is set true only in loadItems. It returns to false when the argument's own
    * cards are shown, the loader reports no categories, or a matching category's cards are checked
    * or published.
    */
   private final BehaviorRelay<Boolean> loadingState;
   /**
    * Starts null, so updateSelection and applyListChange throw until a list has been published;
    * resetState replaces it with an empty list rather than null.
    */
   private BehaviorRelay<List<LandscapeCardItem>> itemsState;
   private Bundle args;
   /**
    * Working copy of the category's card list that applyListChange shrinks and republishes. It is
    * null before the first list arrives and after resetState.
    */
   private List<? extends LandscapeCardItem> selectedItems;
   private final Lazy<String> categoryKeyLazy;
   private final CategoryLoader repository;
   /**
    * Snapshot of the host settings flag isEnabled, compared against the current value on each
    * activity result.
    */
   private boolean lastSettingFlag;
   private final Observer<CategoryState> stateObserver;
   private final Observer<List<CategoryItem>> itemsObserver;

   public CategoryItemsViewModel(Application application) {
      super(application);
      Intrinsics.checkNotNullParameter(application, "application");
      Host host = Host.geti();
      Intrinsics.checkNotNullExpressionValue(host, "Host.geti()");
      this.lastSettingFlag = host.getSettings().getCurrent().isEnabled();
      this.navigationEvents = new PublishRelay();
      this.itemUpdateEvents = new PublishRelay();
      this.categoryEvents = new PublishRelay();
      this.listChangeEvents = new PublishRelay();
      this.refreshEvents = new PublishRelay();
      this.loadingState = new BehaviorRelay(false);
      this.itemsState = new BehaviorRelay(null);
      this.repository = new CategoryLoader();
      // The observers are kept as fields so releaseObservers can unsubscribe the same instances
      // that loadItems subscribed.
      this.stateObserver = (new Observer<CategoryState>() {
         @Override
         public final void onChanged(CategoryState state) {
            Intrinsics.checkNotNullParameter(state, "state");
            CategoryItemsViewModel.forwardStateChange(CategoryItemsViewModel.this, state);
         }
      });
      this.itemsObserver = (new Observer<List<CategoryItem>>() {
         @Override
         public final void onChanged(List<CategoryItem> items) {
            Intrinsics.checkNotNullParameter(items, "items");
            CategoryItemsViewModel.forwardItemsChange(CategoryItemsViewModel.this, items);
         }
      });

      // Lazily reads the key of the category passed in the arguments
      final class CategoryKeyProvider extends Lambda<String> implements Function0<String> {
         CategoryKeyProvider() {
            super(0);
         }

         @Override
         public final String invoke() {
            // Runs on the first getCategoryKey call, which needs args to be set; a category whose
            // key is null throws IllegalStateException.
            String key = CategoryItemsViewModel.this.getCategoryItem().key;
            if (key == null) {
               throw new IllegalStateException("Required value was null.".toString());
            }
            return key;
         }
      }

      this.categoryKeyLazy = LazyKt.lazy(new CategoryKeyProvider());
      this.interactor = new ActionModeController();
   }

   public final ActionModeController getInteractor() {
      return this.interactor;
   }

   /**
    * Reads the category from the arguments on every call; throws if startWithArgs has not run or
    * the bundle has no categoryItem entry.
    */
   public final CategoryItem getCategoryItem() {
      Bundle bundle = this.args;
      if (bundle == null) {
         Intrinsics.throwUninitializedPropertyAccessException("args");
      }

      Parcelable parcelable = bundle.getParcelable("categoryItem");
      if (parcelable == null) {
         throw new IllegalStateException("Required value was null.".toString());
      } else {
         return (CategoryItem)parcelable;
      }
   }

   public final BehaviorRelay<List<LandscapeCardItem>> getItemsState() {
      return this.itemsState;
   }

   public final BehaviorRelay<Boolean> getLoadingState() {
      return this.loadingState;
   }

   /**
    * Same rules as getCategoryItem: throws when args are unset or the locationName entry is
    * missing.
    */
   public final String getLocationName() {
      Bundle bundle = this.args;
      if (bundle == null) {
         Intrinsics.throwUninitializedPropertyAccessException("args");
      }

      String name = bundle.getString("locationName");
      if (name == null) {
         throw new IllegalStateException("Required value was null.".toString());
      } else {
         return name;
      }
   }

   /**
    * A missing isGeoLocation entry reads as false per Bundle.getBoolean; only unset args throw.
    */
   public final boolean isGeoLocation() {
      Bundle bundle = this.args;
      if (bundle == null) {
         Intrinsics.throwUninitializedPropertyAccessException("args");
      }

      return bundle.getBoolean("isGeoLocation");
   }

   /**
    * Static bridges the anonymous observers and listeners use to reach the private handlers.
    */
   public static final void forwardListChange(CategoryItemsViewModel viewModel, ItemChange change) {
      viewModel.applyListChange(change);
   }

   public static final void forwardStateChange(CategoryItemsViewModel viewModel, CategoryState state) {
      viewModel.onCategoryUpdated(state);
   }

   public static final void forwardItemsChange(CategoryItemsViewModel viewModel, List items) {
      viewModel.onItemsUpdated(items);
   }

   /**
    * args are stored before the key is logged, because logging forces the lazy key, which reads
    * the category through args.
    */
   public final void startWithArgs(Bundle args) {
      Intrinsics.checkNotNullParameter(args, "args");
      this.args = args;
      Log.d("CategoryItemsViewModel", "startWithArgs: " + this.getCategoryKey());
      // One listener instance serves both the controller and the loader, so list changes from
      // either source go through applyListChange; a null change throws.
      EventListener listChangeListener = EventListeners.create(new Function1<ItemChange, Unit>() {
         @Override
         public Unit invoke(ItemChange change) {
            if (change == null) {
               throw new IllegalStateException("Required value was null.".toString());
            } else {
               CategoryItemsViewModel.forwardListChange(CategoryItemsViewModel.this, change);
               return Unit.INSTANCE;
            }
         }
      });
      this.interactor.itemChanges.subscribe(listChangeListener);
      this.repository.listeners.add(listChangeListener);
      // Action-mode state is re-published unchanged on categoryEvents for the view.
      this.interactor.getActionModeState().subscribe(EventListeners.create(new Function1<ActionModeState, Unit>() {
         @Override
         public Unit invoke(ActionModeState state) {
            CategoryItemsViewModel.this.categoryEvents.accept(state);
            return Unit.INSTANCE;
         }
      }));
      // A category that already carries cards is shown at once and the loader is never started or
      // observed; an empty category starts loading instead.
      if (!this.getCategoryItem().items.isEmpty()) {
         Log.d("CategoryItemsViewModel", "onItemsUpdated: count=" + this.getCategoryItem().items.size());
         this.loadingState.accept(Boolean.FALSE);
         this.itemsState.accept(this.getCategoryItem().items);
         this.selectedItems = this.getCategoryItem().items;
      } else {
         this.loadItems();
      }
   }

   @Override
   protected void onCleared() {
      this.releaseObservers();
   }

   /**
    * Unsubscribes both observers before releasing the loader, then calls clear on every relay.
    */
   public final void releaseObservers() {
      this.repository.getItems().unsubscribe(this.itemsObserver);
      this.repository.getState().unsubscribe(this.stateObserver);
      this.repository.release();
      this.interactor.onCleared();
      this.itemUpdateEvents.clear();
      this.categoryEvents.clear();
      this.listChangeEvents.clear();
      this.loadingState.clear();
      this.itemsState.clear();
      this.refreshEvents.clear();
      this.navigationEvents.clear();
   }

   /**
    * While action mode is active, a click toggles that card's selection. Otherwise it emits a
    * navigation event with request code 1 carrying the location name, geo flag and clicked card. A
    * null action-mode value counts as inactive, so the click navigates.
    */
   public final void onItemClick(int index, LandscapeCardItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      Log.d("CategoryItemsViewModel", "onItemClick: " + item);
      ActionModeState state = this.interactor.getActionModeState().getValue();
      if (state != null && state.isActive) {
         this.interactor.toggleItemSelection(index, item);
      } else {
         ActivityTransitionState event = new ActivityTransitionState();
         event.requestCode = 1;
         event.args = LandscapeCardFragment.Args.buildArgs(this.getLocationName(), this.isGeoLocation(), item);
         this.navigationEvents.accept(event);
      }
   }

   public final void onActivityResult(int resultCode, Intent data) {
      // The setting check runs before the result code is read, so even a cancelled result clears
      // and reloads the list when the flag changed.
      if (this.checkSettingChanged()) {
         this.resetState();
      }

      // A cancel ends here. Any other result needs a non-null Intent with an item extra or
      // IllegalStateException is thrown, and code 11 then returns without touching the selection.
      if (resultCode == Activity.RESULT_CANCELED) {
         return;
      } else if (data == null) {
         throw new IllegalStateException("Required value was null.".toString());
      } else {
         Parcelable extra = data.getParcelableExtra("item");
         if (extra == null) {
            throw new IllegalStateException("Required value was null.".toString());
         } else if (resultCode == 11) {
            return;
         } else {
            LandscapeCardItem item = (LandscapeCardItem)extra;
            // The selection mark is moved to the returned card before the card itself is published
            // on itemUpdateEvents.
            this.updateSelection(item);
            this.itemUpdateEvents.accept(item);
         }
      }
   }

   /**
    * Returns true only when it starts selection, which needs the feature flag on, a selectable
    * card and action mode not already active.
    */
   public final boolean onItemLongClick(int index, LandscapeCardItem viewItem) {
      Intrinsics.checkNotNullParameter(viewItem, "viewItem");
      if (!FeatureFlags.selectionEnabled) {
         return false;
      } else {
         ActionModeState state = this.interactor.getActionModeState().getValue();
         if (!viewItem.isSelectable || state != null && state.isActive) {
            return false;
         } else {
            this.interactor.startSelection(index, viewItem);
            return true;
         }
      }
   }

   /**
    * Clears the first card flagged selected, then flags the first card whose landscapeId equals
    * the returned item's, emitting an update for each. Example: cards [A selected, B, C] and an
    * item with B's id emit update(0, A), then update(1, item). The second update carries the
    * returned item, though the flag is set on the list's own card.
    */
   private final void updateSelection(LandscapeCardItem item) {
      List currentItems = (List)this.itemsState.getValue();
      if (currentItems == null) {
         throw new IllegalStateException("Required value was null.".toString());
      } else {
         List cards = currentItems;
         Iterator iterator = cards.iterator();

         // Index of the currently selected card, -1 if none
         int selectedIndex = 0;
         // Counts unselected cards until the first selected one stops the loop.
         while(true) {
            if (iterator.hasNext()) {
               if (!((LandscapeCardItem)iterator.next()).selected) {
                  ++selectedIndex;
                  continue;
               }

               break;
            }

            selectedIndex = -1;
            break;
         }

         if (selectedIndex != -1) {
            LandscapeCardItem selected;
            selected = (LandscapeCardItem)cards.get(selectedIndex);
            selected.selected = false;
            this.listChangeEvents.accept(ItemChange.Companion.update(selectedIndex, selected));
         }

         Iterator cardIterator = cards.iterator();

         // Index of the card matching the returned item, -1 if none
         int itemIndex = 0;
         while(true) {
            if (cardIterator.hasNext()) {
               LandscapeCardItem card = (LandscapeCardItem)cardIterator.next();
               // Intrinsics.areEqual treats two null ids as equal, so an item with a null
               // landscapeId matches the first card whose id is also null.
               if (!Intrinsics.areEqual(card.landscapeId, item.landscapeId)) {
                  ++itemIndex;
                  continue;
               }

               break;
            }

            itemIndex = -1;
            break;
         }

         if (itemIndex != -1) {
            ((LandscapeCardItem)cards.get(itemIndex)).selected = true;
            this.listChangeEvents.accept(ItemChange.Companion.update(itemIndex, item));
         }
      }
   }

   /**
    * Reports a change once, because a mismatch also updates the stored flag. Example: stored true,
    * current false returns true and stores false; the next call compares false with false and
    * returns false.
    */
   private final boolean checkSettingChanged() {
      boolean enabled = this.lastSettingFlag;
      Host host = Host.geti();
      Intrinsics.checkNotNullExpressionValue(host, "Host.geti()");
      boolean changed = enabled != host.getSettings().getCurrent().isEnabled();
      if (changed) {
         host = Host.geti();
         Intrinsics.checkNotNullExpressionValue(host, "Host.geti()");
         this.lastSettingFlag = host.getSettings().getCurrent().isEnabled();
      }

      return changed;
   }

   /**
    * Copies selectedItems, removes the first element equal to change.item and publishes the copy;
    * itemsState must already hold a list. When selectedItems is null the current list is published
    * again unchanged.
    */
   private final void applyListChange(ItemChange change) {
      List currentItems = (List)this.itemsState.getValue();
      if (currentItems == null) {
         throw new IllegalStateException("Required value was null.".toString());
      } else {
         List items = currentItems;
         List<? extends LandscapeCardItem> original = this.selectedItems;
         if (original != null) {
            items = CollectionsKt.toMutableList(original);
            items.remove(change.item);
            this.selectedItems = items;
         }

         this.itemsState.accept(items);
      }
   }

   /**
    * The lazy value is computed once, so the key stays fixed even if startWithArgs is later called
    * with other args.
    */
   public final String getCategoryKey() {
      return this.categoryKeyLazy.getValue();
   }

   public final boolean canGoBack() {
      return false;
   }

   /**
    * The loader is started with params built from an empty Bundle, and both observers are
    * subscribed before refresh is requested. resetState calls this again, subscribing the same
    * observers again.
    */
   private final void loadItems() {
      Log.d("CategoryItemsViewModel", "loadItems");
      this.loadingState.accept(Boolean.TRUE);
      this.repository.load(OrganizerParams.Companion.fromBundle(new Bundle()));
      this.repository.getItems().subscribe(this.itemsObserver);
      this.repository.getState().subscribe(this.stateObserver);
      this.repository.refresh();
   }

   /**
    * Acts only on a finished state, passing the loader's current items (which must be non-null) to
    * onItemsUpdated. This way the list is rechecked on state changes as well as on item updates.
    */
   private final void onCategoryUpdated(CategoryState state) {
      Log.d("CategoryItemsViewModel", "onCategoryUpdated:");
      if (!state.isLoading) {
         List currentItems = (List)this.repository.getItems().getValue();
         if (currentItems == null) {
            throw new IllegalStateException("Required value was null.".toString());
         } else {
            this.onItemsUpdated(currentItems);
         }
      }
   }

   /**
    * An empty result only ends loading. Otherwise it looks up the category with the argument's id:
    * if absent while the loader is busy it waits for a later update, and if absent when idle it
    * throws. A match that is still loading is ignored. Any other match becomes both selectedItems
    * and the published list.
    */
   private final void onItemsUpdated(List<CategoryItem> items) {
      Log.d("CategoryItemsViewModel", "onItemsUpdated: count=" + items.size());
      CategoryItem found;
      if (items.isEmpty()) {
         this.loadingState.accept(false);
      } else {
         Iterator iterator = items.iterator();

         // Find the loaded category that matches the one passed in the arguments
         Object next;
         CategoryItem candidate;
         do {
            if (!iterator.hasNext()) {
               next = null;
               break;
            }

            next = iterator.next();
            candidate = (CategoryItem)next;
         } while(!Intrinsics.areEqual(this.getCategoryItem().id, candidate.id));

         found = (CategoryItem)next;
         if(found == null && this.repository.isBusy()) {
        	 return;
         }

         if (found == null) {
            throw new IllegalStateException("Required value was null.".toString());
         }

         CategoryItem ownerItem = found;
         if (ownerItem.isLoading) {
            return;
         }

         // areEqual relies on List.equals, so a new list holding equal cards in the same order
         // ends loading without republishing.
         if (Intrinsics.areEqual(this.itemsState.getValue(), ownerItem.items)) {
            this.loadingState.accept(false);
            return;
         }

         this.selectedItems = ownerItem.items;
         this.loadingState.accept(false);
         this.itemsState.accept(ownerItem.items);
      }

   }

   /**
    * Publishes an empty list rather than null so later updateSelection and applyListChange calls
    * find a list. Clearing selectedItems makes applyListChange republish unchanged until the
    * reload delivers the category's cards.
    */
   private final void resetState() {
      this.itemsState.accept(CollectionsKt.emptyList());
      this.selectedItems = null;
      this.loadItems();
   }
}
