/*
 * Fills the emoji keyboard grid with three kinds of row. Text emojis are drawn in EmojiTextViews
 * taken from a TextViewProvider. Image emojis are drawn from drawable resources. Category gaps are
 * empty views that span a whole row. Text and image holders share a base holder that keeps the
 * bound EmojiKey and sends taps to OnEmojiClickListener unless OnEmojiFilter accepts the key.
 * Skin-tone variants are worked out on a shared thread pool and applied through a main-thread
 * Handler, but only if the holder is still bound to the same key. selectionEnabled and largeMode
 * are static, so their values are shared by every adapter instance.
 */
package com.bralerix.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.inputmethod.latin.utils.StringUtils;
import com.bumptech.glide.Glide;
import com.common.config.FeatureFlags;
import com.kikaoem.oppo.realme.qisiemoji.inputmethod.R;
import com.bralerix.feedback.ClickFeedback;
import com.bralerix.font.FontManager;
import com.bralerix.inputmethod.keyboard.emoji.EmojiData;
import com.bralerix.inputmethod.keyboard.emoji.EmojiKey;
import com.bralerix.inputmethod.keyboard.emoji.EmojiTextView;
import com.bralerix.inputmethod.keyboard.internal.KeyCodeUtils;
import com.bralerix.inputmethod.keyboard.panel.EmojiPanel;
import com.bralerix.inputmethod.keyboard.panel.KeyboardSettings;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceLocator;
import com.bralerix.inputmethod.keyboard.panel.service.ServiceType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Emoji RecyclerView adapter.
 */
public class EmojiRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced under lock by setEmojis and cleared by clearEmojis. notifyDataSetChanged always
     * runs after the lock is released.
     */
    private List<EmojiKey> emojis = new ArrayList<>();
    private final Object lock = new Object();
    private OnEmojiClickListener emojiClickListener;
    private TextViewProvider textViewProvider;
    private OnEmojiFilter filter;
    private OnEmojiSelectedListener selectedListener;
    private Context context;

    /**
     * Used only by getSpanSize, as the span of category rows.
     */
    private int columns = 7;
    /**
     * Passed to each new EmojiTextViewHolder as its text color value. Changing it affects only
     * holders created afterwards.
     */
    private int selectedIndex = -1;
    /**
     * The side length of each square emoji cell, read when a holder is created. Changing it does
     * not resize existing holders.
     */
    private int itemSize = 120;
    /**
     * Static, so setSelectionEnabled on one adapter changes how every adapter's text holders bind.
     */
    private static boolean selectionEnabled = false;
    private static boolean largeMode = false;

    /**
     * One cached thread pool is shared by all instances for skin-tone lookups. The Handler is
     * created when the class is initialised, so it posts to the Looper of that thread.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private static Handler mainHandler = new Handler();

    public EmojiRecyclerAdapter(Context context, TextViewProvider textViewProvider) {
        super();
        this.textViewProvider = textViewProvider;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // onRecycle is called from both onViewRecycled and onViewDetachedFromWindow, so it must be
        // safe to run more than once on the same holder.
        if(holder instanceof EmojiBaseViewHolder){
            ((EmojiBaseViewHolder) holder).onRecycle();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The same EmojiKey goes to whichever holder type was created for it. Category holders
        // receive nothing.
        EmojiKey emojiKey = emojis.get(position);
        if(holder instanceof  EmojiTextViewHolder){
            EmojiTextViewHolder emojiTextViewHolder = (EmojiTextViewHolder) holder;
            emojiTextViewHolder.bindEmoji(emojiKey);
            // The listener and filter are reassigned on every bind, so new values reach reused
            // holders the next time they are bound.
            emojiTextViewHolder.setClickListener(emojiClickListener);
            emojiTextViewHolder.setFilter(filter);
        }else if(holder instanceof EmojiImageViewHolder){
            EmojiImageViewHolder emojiImageViewHolder = (EmojiImageViewHolder) holder;
            emojiImageViewHolder.bindEmoji(emojiKey);
            emojiImageViewHolder.setClickListener(emojiClickListener);
            emojiImageViewHolder.setFilter(filter);
        }
    }

    public void setEmojiClickListener(OnEmojiClickListener emojiClickListener) {
        this.emojiClickListener = emojiClickListener;
    }

    public void setFilter(OnEmojiFilter filter) {
        this.filter = filter;
    }

    public void setSelectedListener(OnEmojiSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Null data is ignored and the current list kept. notifyDataSetChanged() runs outside the lock.
     */
    public void setEmojis(List<EmojiKey> data) {
        synchronized (lock) {
            if(data == null){
                return;
            }
            emojis.clear();
            emojis.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setSelectionEnabled(boolean enable) {
        selectionEnabled = enable;
    }

    @Override
    public int getItemViewType(int position) {
        EmojiKey item  = emojis.get(position);
        //skin-tone
        if (KeyboardSettings.isDefaultStyle(((KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING)).getEmojiStyle()) && item.isSkinToneVariant() && item.getSkinToneIndex() >= 0) {
            return 0;
        } else {
            // For example, code 0 gives a category gap (2), a key with no icon gives text (0), and
            // a key with an icon gives an image (1).
            return item.getCode() == 0 ? 2
                    : (item.getIconResId() == 0 ? 0 : 1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                // Text views come from the provider rather than from inflation, so the provider
                // decides their base styling.
                EmojiTextView textView = textViewProvider.getTextView();
                holder = new EmojiTextViewHolder(textView, selectedIndex, itemSize);
                break;
            case 1:
                ImageView imageView = new ImageView(parent.getContext());
                holder = new EmojiImageViewHolder(imageView, itemSize);
                break;
            case 2:
                View view = new View(parent.getContext());
                holder = new CategoryViewHolder(view);
                break;
            // Any other viewType returns a null holder.
            default:
                break; // do nothing
        }
        return holder;
    }

    public void clearEmojis() {
        synchronized (lock) {
            emojis.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Each attached child has its tag cleared and is passed to Glide.clear before the base method
        // runs.
        int childCount = recyclerView.getChildCount();
        // Only children currently attached are handled. Holders in the recycled pool are not
        // visited here.
        for(int i = 0; i < childCount; i++){
            View view = recyclerView.getChildAt(i);
            view.setTag(null);
            Glide.clear(view);
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public int getSpanSize(int p) {
        // Category rows fill a whole row. For example, with 7 columns a category returns 7 and an
        // emoji returns 1.
        return getItemViewType(p) == 2 ? columns : 1;
    }

    public void setColumns(int count) {
        columns = count;
    }

    /**
     * Holders already created keep the value they were given.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setLargeMode(boolean large) {
        largeMode = large;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Runs the same cleanup as onViewRecycled, so an image holder stops its Glide request as
        // soon as it leaves the screen.
        if(holder instanceof EmojiBaseViewHolder){
            ((EmojiBaseViewHolder) holder).onRecycle();
        }
        super.onViewDetachedFromWindow(holder);
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CategoryViewHolder(View itemView) {
            super(itemView);
            // The gap view is a square whose side comes from the keyboard_emoji_category_gap
            // dimension.
            int categorySize = (int) (itemView.getResources().getDimension(R.dimen.keyboard_emoji_category_gap));
            itemView.setBackgroundResource(R.color.transparent);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(categorySize, categorySize));
        }
    }

    /**
     * Keeps the bound key, listener and filter for one cell. Taps are wired in the constructor,
     * while long presses are wired only by subclasses, and only for keys with a skin-tone index.
     */
    abstract static class EmojiBaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        int itemSize = 120;
        private EmojiKey emoji;
        private OnEmojiClickListener clickListener;
        private OnEmojiFilter filter;
        public EmojiBaseViewHolder(View itemView, int itemSize) {
            super(itemView);
            this.itemSize = itemSize;
            itemView.setOnClickListener(this);
            // Fixes the cell to an itemSize by itemSize square.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));
        }

        /**
         * Does nothing here. EmojiImageViewHolder overrides it to clear its Glide request.
         */
        void onRecycle() {}

        public void bindEmoji(EmojiKey emoji) {
            this.emoji = emoji;
        }

        public void setClickListener(OnEmojiClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setFilter(OnEmojiFilter filter) {
            this.filter = filter;
        }

        @Override
        public void onClick(View v) {
            // The filter blocks a tap when accept returns true, and a null filter lets every tap
            // through. Click feedback is given either way.
            if(clickListener != null && (filter == null || !filter.accept(emoji))){
                clickListener.onEmojiClick(v, emoji);
            }
            ClickFeedback.perform(v);
        }

        @Override
        public boolean onLongClick(View v) {
            if(clickListener != null){
                clickListener.onEmojiLongClick(v, emoji);
            }
            // Returns true so the long press counts as handled, even when there is no listener.
            return true;
        }
    }

    private static class EmojiTextViewHolder extends EmojiBaseViewHolder {
        private int textColor = Color.WHITE;
        private EmojiTextView textView;

        EmojiTextViewHolder(View view, int textColor, int itemSize) {
            super(view, itemSize);
            this.textColor = textColor;
            textView = (EmojiTextView) view;
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX. For example, an itemSize of 120 gives 66 px
            // text.
            textView.setTextSize(0, (int) (itemSize * 0.55));
            textView.setTextColor(this.textColor);
            textView.setBackground(null);
            textView.setSide(itemSize);
            if (FeatureFlags.useEmojiTypeface) {
                textView.setTypeface(FontManager.getInstance().getTypeface());
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void bindEmoji(final EmojiKey emoji) {
            if (emoji != null) {
                super.bindEmoji(emoji);
                // The base label is shown at once. A skin-tone result, if one comes, replaces it
                // later from the main thread.
                final String label = EmojiPanel.getKeyLabel(emoji);
                textView.setText(label);
                textView.setContentDescription(emoji.getLabel());

                // The skin-tone path is taken for any skin-tone variant, and for every key while
                // both static flags are set.
                if((selectionEnabled && largeMode) || emoji.isSkinToneVariant()) {
                    final int iconIndex = emoji.getSkinToneIndex();
                    if(iconIndex >= 0) {
                        // Resolve the skin-tone variant off the main thread
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                int mask = -1;
                                // Indices below the length of skinToneCodes look up the code
                                // table. Higher indices look up skinToneNames after subtracting
                                // 10000.
                                if (iconIndex < EmojiData.skinToneCodes.length) {
                                    mask = KeyboardSettings.getEmojiMaskKey(EmojiData.skinToneCodes[iconIndex]);
                                } else {
                                    mask = KeyboardSettings.getEmojiMaskKeyByName(EmojiData.skinToneNames[iconIndex - 10000]);
                                }
                                // Masks at or below 0x1F3FA are not applied, so the base label
                                // stays.
                                if(mask > 0x1F3FA) {
                                    final int point = mask;
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The holder may have been bound to another key while
                                            // the lookup ran. Comparing references drops a result
                                            // that is out of date.
                                            if (((EmojiBaseViewHolder) EmojiTextViewHolder.this).emoji != emoji) {
                                                return;
                                            }
                                            if (iconIndex < EmojiData.skinToneCodes.length){
                                                if(textView != null){
                                                    // Code-indexed variants append the point to the
                                                    // label. Name-indexed variants go through
                                                    // applySkinTone.
                                                    textView.setText(label + StringUtils.fromCodePoint(point));
                                                }
                                            }else {
                                                if(textView != null){
                                                    textView.setText(KeyCodeUtils.applySkinTone(label, point, 1));
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                        // Set after the task is submitted, so the long-press handler and
                        // background apply at once, before the lookup finishes.
                        textView.setOnLongClickListener(this);
                        textView.setBackgroundResource(R.drawable.more_emoji_background);
                    } else {
                        // Cleared so a reused holder does not keep the long press or background
                        // from a skin-tone key it showed before.
                        textView.setOnLongClickListener(null);
                        textView.setBackground(null);
                    }
                } else {
                    textView.setOnLongClickListener(null);
                    textView.setBackground(null);
                }
            }
        }
    }

    private static class EmojiImageViewHolder extends EmojiBaseViewHolder {
        private ImageView imageView;

        public EmojiImageViewHolder(View itemView, int itemSize) {
            super(itemView, itemSize);
            imageView = (ImageView) itemView;
        }

        @Override
        void onRecycle() {
            // Cancels any Glide load attached to the image view, so an old request cannot draw
            // into a reused cell.
            Glide.clear(imageView);
            super.onRecycle();
        }

        @Override
        public void bindEmoji(final EmojiKey emoji) {
            if (emoji != null) {
                super.bindEmoji(emoji);
                final KeyboardSettings keyboardSetting = (KeyboardSettings) ServiceLocator.getService(ServiceType.SERVICE_SETTING);
                // If the settings context or its resources are missing, the else branch sets the
                // base icon directly and no skin-tone lookup runs.
                if (keyboardSetting.getContext() != null && keyboardSetting.getContext().getResources() != null) {
                    try {
                        final int resourceId = emoji.getIconResId();
                        final int iconIndex = emoji.getSkinToneIndex();
                        if (iconIndex >= 0) {
                            // Resolve the skin-tone drawable off the main thread
                            executor.submit(new Runnable() {
                                @Override
                                public void run() {
                                    int mask;
                                    if (iconIndex < EmojiData.skinToneCodes.length) {
                                        mask = KeyboardSettings.getEmojiMaskKey(EmojiData.skinToneCodes[iconIndex]);
                                    } else {
                                        mask = KeyboardSettings.getEmojiMaskKeyByName(EmojiData.skinToneNames[iconIndex - 10000]);
                                    }
                                    if (mask > 0x1F3FA) {
                                        // The name is the base icon's name plus "_" and the
                                        // lowercase hex mask. For example, mask 0x1F3FB
                                        // appends "_1f3fb".
                                        String iconResString = keyboardSetting.getContext().getResources()
                                                .getResourceEntryName(resourceId) + "_" + Integer.toHexString(mask);
                                        // An identifier of 0 means there is no drawable with that
                                        // name. The base icon then stays.
                                        final int identifier = keyboardSetting.getContext().getResources()
                                                .getIdentifier(iconResString, "drawable", keyboardSetting.getContext().getPackageName());
                                        if (identifier != 0) {
                                            final Context context = keyboardSetting.getContext();
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (imageView != null && ((EmojiBaseViewHolder) EmojiImageViewHolder.this).emoji == emoji) {
                                                        imageView.setImageDrawable(ContextCompat.getDrawable(context, identifier));
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                            imageView.setOnLongClickListener(this);
                            imageView.setBackgroundResource(R.drawable.more_emoji_background);
                        } else {
                            imageView.setBackground(null);
                            imageView.setOnLongClickListener(null);
                        }
                        // The base icon is set right away, after the lookup has been submitted. A
                        // variant that is found replaces it later on the main thread.
                        imageView.setImageDrawable(ContextCompat.getDrawable(keyboardSetting.getContext(), resourceId));
                    } catch (Exception e) {
                    }
                } else {
                    // Clears the old drawable before setting the base icon by resource id.
                    imageView.setImageDrawable(null);
                    imageView.setImageResource(emoji.getIconResId());
                }
                // Padding is 17.5% of the cell on each side. For example, 120 gives 21 px.
                int paddingSize = (int) (0.175F * itemSize);
                imageView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setContentDescription(emoji.getLabel());
            }
        }
    }

    /**
     * Both methods receive the clicked view and the key bound to that holder.
     */
    public interface OnEmojiClickListener {
        void onEmojiLongClick(View view, EmojiKey emoji);
        void onEmojiClick(View view, EmojiKey emoji);
    }

    public interface OnEmojiSelectedListener {

    }

    /**
     * Returning true for a key stops its tap from reaching OnEmojiClickListener.
     */
    public interface OnEmojiFilter {
        boolean accept(EmojiKey key);
    }

    /**
     * Supplies the view for each new text holder, which casts it to EmojiTextView.
     */
    public interface TextViewProvider {
        EmojiTextView getTextView();
    }
}
