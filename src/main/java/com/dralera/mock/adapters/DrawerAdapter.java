/*
 * RecyclerView adapter for the navigation drawer: it keeps an ordered list of items, each
 * reporting a view type (separator, menu entry or title) that selects the layout, and menu entries
 * carry an id from DrawerTypes that picks their text and icon. The constructor fixes the initial
 * order, changeHasRemoveAds adds or removes the remove-ads entry at the top at runtime, and clicks
 * on menu entries are reported to the IDrawerAdapter callback with the entry's id.
 */
package com.dralera.mock.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dralera.mock.R;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater inflater;
    List<BaseDrawerItem> items;
    IDrawerAdapter callback;
    /**
     * Mirrors the last value given to the constructor or changeHasRemoveAds; the list contents
     * decide whether the entry shows.
     */
    boolean hasRemoveAds = false;

    /**
     * Callback notified by the adapter when
     * an item has been clicked
     */
    public interface IDrawerAdapter {
        /**
         * This method wil be called when an item has been clicked
         *
         * @param itemType   type of the item that was clicked
         */
        void onItemClick(int itemType);
    }

    /**
     * Subclasses return one of the DrawerItemType values, which getItemViewType hands to
     * RecyclerView as the view type.
     */
    public abstract static class BaseDrawerItem {

        public abstract int getDrawerItemType();

    }

    /**
     * Header row with no data, drawn only by its layout.
     */
    public static class TitleDrawerItem extends BaseDrawerItem {
        @Override
        public int getDrawerItemType() {
            return DrawerItemType.TITLE;
        }
    }

    /**
     * Divider row with no data, drawn only by its layout and left untouched when bound.
     */
    public static class SeperatorDrawerItem extends BaseDrawerItem {
        @Override
        public int getDrawerItemType() {
            return DrawerItemType.SEPERATOR;
        }
    }

    /**
     * Clickable menu entry identified by a DrawerTypes id; equality and hash use only that id, so
     * two separately created entries with the same id match, which lets changeHasRemoveAds test
     * membership with a fresh instance.
     */
    public static class DrawerItem extends BaseDrawerItem {

        public int id;

        public DrawerItem(int id) {
            this.id = id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Objects of any other class, including other drawer items, are never equal.
            if (o == null || getClass() != o.getClass()) return false;

            DrawerItem that = (DrawerItem) o;

            if (id != that.id) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // The id itself is the hash, consistent with equals.
            return id;
        }

        @Override
        public int getDrawerItemType() {
            return DrawerItemType.MENU_ITEM;
        }
    }

    /**
     * This class allow us not to duplicate the type
     * of each Drawer Item
     */
    private static final class DrawerItemType {
        /**
         * These codes share numbers with some DrawerTypes ids (SHARE is 2 like MENU_ITEM, RATE is
         * 3 like TITLE), which does no harm because view types and item ids are never compared
         * with each other.
         */
        public static final int SEPERATOR = 1;
        public static final int MENU_ITEM = 2;
        public static final int TITLE = 3;
    }

    /**
     * Ids of menu entries, read in onBindViewHolder to choose text and icon and passed unchanged
     * to onItemClick; they must stay distinct, since equality goes by id.
     */
    public static final class DrawerTypes {
        public static final int FIX_GPS = 7;
        public static final int DEVELOPER_SETTINGS = 8;
        public static final int PLAN_VACATION = 9;
        public static final int EAT = 10;
        public static final int FAVORITES = 11;
        public static final int CHANGE_MAP = 12;
        public static final int TRACK_LOCATION = 13;
        public static final int HOTELS = 14;
        public static final int REMOVE_ADS = 15;
        public static final int UNINSTALLER = 16;
        public static final int REWARD_VIDEO = 18;
        public static final int FLASH_CARDS = 19;
        public static final int PRIVACY_POLICY = 20;
        public static final int SHARE = 2;
        public static final int RATE = 3;

    }


    /**
     * Holder for menu entries; itemText carries both the label and the left icon.
     */
    class DrawerViewHolder extends RecyclerView.ViewHolder {

        TextView itemText;

        public DrawerViewHolder(View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.drawer_item);
        }
    }

    class DrawerSeperatorViewHolder extends RecyclerView.ViewHolder {

        public DrawerSeperatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    class DrawerTitleViewHolder extends RecyclerView.ViewHolder {

        public DrawerTitleViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Builds the fixed order: [remove ads], share, rate, privacy policy, title, developer
     * settings. With hasRemoveAds true the list has 6 entries and remove ads sits at index 0;
     * otherwise 5.
     */
    public DrawerAdapter(Context context, IDrawerAdapter callback, boolean hasRemoveAds) {
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        this.hasRemoveAds = hasRemoveAds;
        this.items = new ArrayList<>();
        if (hasRemoveAds) {
            items.add(new DrawerItem(DrawerTypes.REMOVE_ADS));
        }
        items.add(new DrawerItem(DrawerTypes.SHARE));
        items.add(new DrawerItem(DrawerTypes.RATE));
        items.add(new DrawerItem(DrawerTypes.PRIVACY_POLICY));
        items.add(new TitleDrawerItem());
        items.add(new DrawerItem(DrawerTypes.DEVELOPER_SETTINGS));

    }

    /**
     * Keeps the remove-ads entry in step with the flag: add at index 0 if missing, remove index 0
     * if present, notifying RecyclerView of exactly that position. Repeated calls with the same
     * value change nothing.
     */
    public void changeHasRemoveAds(boolean hasRemoveAds) {
        this.hasRemoveAds = hasRemoveAds;
        if (hasRemoveAds) {
            // contains relies on DrawerItem.equals by id, so a new instance finds the existing
            // entry.
            if (!items.contains(new DrawerItem(DrawerTypes.REMOVE_ADS))) {
                items.add(0, new DrawerItem(DrawerTypes.REMOVE_ADS));
                notifyItemInserted(0);
            }
        } else {
            if (items.contains(new DrawerItem(DrawerTypes.REMOVE_ADS))) {
                // Removing by position relies on the entry always being first, as both the
                // constructor and the insert above place it. Example: with six entries, remove(0)
                // drops remove ads and share moves to index 0.
                items.remove(0);
                notifyItemRemoved(0);
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // RecyclerView passes this DrawerItemType code back to onCreateViewHolder.
        return items.get(position).getDrawerItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any code other than separator or menu item gets the title layout.
        if (viewType == DrawerItemType.SEPERATOR)
            return new DrawerSeperatorViewHolder(inflater.inflate(R.layout.drawer_seperator, parent, false));
        else if (viewType == DrawerItemType.MENU_ITEM) {
            return new DrawerViewHolder(inflater.inflate(R.layout.drawer_item, parent, false));
        } else {
            return new DrawerTitleViewHolder(inflater.inflate(R.layout.title_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only menu entries are bound; separator and title holders keep their layouts unchanged.
        int viewType = getItemViewType(position);
        if (viewType == DrawerItemType.MENU_ITEM) {
            final DrawerViewHolder drawerViewHolder = (DrawerViewHolder) holder;

            // Only DrawerItem returns MENU_ITEM, so this cast matches the view type.
            final DrawerItem item = (DrawerItem) items.get(position);

            // There is no default case, so an id without a case keeps the recycled view's previous
            // text and icon.
            switch (item.id) {
                case DrawerTypes.SHARE:
                    drawerViewHolder.itemText.setText(R.string.drawer_share);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_share, 0, 0, 0);
                    break;
                case DrawerTypes.RATE:
                    drawerViewHolder.itemText.setText(R.string.drawer_rate);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_star_10, 0, 0, 0);
                    break;
                case DrawerTypes.FIX_GPS:
                    drawerViewHolder.itemText.setText(R.string.drawer_gps_fix);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_location_2, 0, 0, 0);
                    break;
                case DrawerTypes.DEVELOPER_SETTINGS:
                    drawerViewHolder.itemText.setText(R.string.drawer_developer_settings);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings, 0, 0, 0);
                    break;
                case DrawerTypes.PLAN_VACATION:
                    drawerViewHolder.itemText.setText(R.string.vacation_planning);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_train, 0, 0, 0);
                    break;
                case DrawerTypes.EAT:
                    drawerViewHolder.itemText.setText(R.string.where_to_eat);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_restaurant, 0, 0, 0);
                    break;
                case DrawerTypes.FAVORITES:
                    drawerViewHolder.itemText.setText(R.string.favorites);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_favorite, 0, 0, 0);
                    break;
                case DrawerTypes.CHANGE_MAP:
                    drawerViewHolder.itemText.setText(R.string.change_map);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_map, 0, 0, 0);
                    break;
                case DrawerTypes.TRACK_LOCATION:
                    drawerViewHolder.itemText.setText(R.string.track_location);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_location, 0, 0, 0);
                    break;
                case DrawerTypes.HOTELS:
                    drawerViewHolder.itemText.setText(R.string.hotels);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_book, 0, 0, 0);
                    break;
                case DrawerTypes.REMOVE_ADS:
                    drawerViewHolder.itemText.setText(R.string.remove_ads);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_creditcard, 0, 0, 0);
                    break;
                case DrawerTypes.UNINSTALLER:
                    drawerViewHolder.itemText.setText(R.string.uninstaller);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_trash, 0, 0, 0);
                    break;
                case DrawerTypes.FLASH_CARDS:
                    drawerViewHolder.itemText.setText(R.string.flash_cards);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_achievement, 0, 0, 0);
                    break;
                case DrawerTypes.PRIVACY_POLICY:
                    drawerViewHolder.itemText.setText(R.string.privacy_policy_title);
                    drawerViewHolder.itemText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_book, 0, 0, 0);
                    break;
            }

            // A fresh listener is set on every bind, capturing this position's item, so a recycled
            // holder reports the id of the entry it now shows.
            drawerViewHolder.itemText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemClick(item.id);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
