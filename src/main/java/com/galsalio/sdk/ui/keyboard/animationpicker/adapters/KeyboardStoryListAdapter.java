/*
 * Fills the animation picker's RecyclerView with story tiles grouped by content category, laid out
 * by the SuperSLiM grid section manager. loadStories turns the content model from GalsalioContext
 * into a tree of Section objects whose start and end give each category a continuous run of
 * adapter positions. Binding, clicks and view-type lookups all map a position back to its
 * StoryListItem through that tree. Tapping a tile calls toggleRecord on the
 * AnimationPickerController, and the controller's public busy flags decide at bind time which
 * tiles are clickable. Optional views show the loading, load-failed or empty state.
 */
package com.galsalio.sdk.ui.keyboard.animationpicker.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.SectionAdapter;
import com.galsalio.sdk.R;
import com.galsalio.sdk.cache.extra.ExtendedImageView;
import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.logging.DefaultLogger;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharCategory;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.sdk.ui.keyboard.animationpicker.AnimationPickerController;
import com.galsalio.sdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyboardStoryListAdapter extends RecyclerView.Adapter<KeyboardStoryListAdapter.StoryListViewHolder> implements SectionAdapter<KeyboardStoryListAdapter.Section> {

    private String TAG = DefaultLogger.makeLogTag(KeyboardStoryListAdapter.class);
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    private Section mSectionGraph = new Section();
    /**
     * Passed to SuperSLiM as headerDisplay on every header item; setHeaderDisplay changes it and
     * rebinds only the header rows.
     */
    private int mHeaderDisplay = 3;
    private Context mContext;
    private AnimationPickerController mAnimationPickerController;
    /**
     * Position of the tile whose tap last started a toggle; together with isRecording it marks the
     * tile that shows the recording overlay, and -1 means no tile has been tapped yet.
     */
    private int mCurrentOverlayedPos = -1;
    private View mEmptyView;
    private View mLoadingView;
    private View mLoadingFailedView;
    private boolean mIsLoading;
    private boolean mLoadFailed;
    private ContentJSONModel mShopModel;

    public KeyboardStoryListAdapter(Context ctx, AnimationPickerController animationPickerController){
        mContext = ctx;
        mAnimationPickerController = animationPickerController;
    }

    private View.OnLongClickListener mRecordLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            DefaultLogger.d(TAG+"Click", "onLongClick -Clicked");
            handleRecordClick(v);
            return false;
        }
    };

    private  View.OnClickListener mRecordOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DefaultLogger.d(TAG+"Click", "onClick -Clicked");
            handleRecordClick(v);
        }
    };

    /**
     * Tiles carry their adapter position as an Integer tag set in onBindViewHolder; a view with no
     * tag, or a position that maps to no item, is ignored.
     */
    private void handleRecordClick(View v) {
        if (v.getTag() != null) {
            int position = (Integer)v.getTag();
            StoryListItem clickedObject = mSectionGraph.getItem(position);
            if (clickedObject != null) {
                startRecord(clickedObject, position);
            }
        }
    }

    @Override
    public List<Section> getSections() {
        return mSectionGraph.getSubsections();
    }

    public boolean isItemHeader(int i) {
        return mSectionGraph.getItem(i).isHeader;
    }

    @Override
    public StoryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == VIEW_TYPE_HEADER) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_animation_picker_header_item, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_animation_picker_data_item, parent, false);
        }
        return new StoryListViewHolder(itemView, mContext);
    }

    @Override
    public void onBindViewHolder(final StoryListViewHolder holder, final int position) {

        StoryListItem data = mSectionGraph.getItem(position);
        if(data != null){
            View itemView = holder.itemView;
            // New GridSLM params are built from the existing ones on each bind, so headers get
            // full width and the current header display mode while other items keep grid sizing.
            GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());
            if (data.isHeader) {
                lp.headerDisplay = mHeaderDisplay;
                lp.width = GridSLM.LayoutParams.MATCH_PARENT;
            }

            // The first position of a section sets the grid layout and column width
            if (position == data.sectionFirstPosition) {
                // For a section with a header this row is the header; for the headerless
                // single-category case it is the first story at position 0.
                lp.setSlm(GridSLM.ID);
                lp.marginEnd = UIUtils.convertDip2Pixels(mContext, 0);
                lp.marginStart = UIUtils.convertDip2Pixels(mContext, 0);
                lp.setColumnWidth(UIUtils.convertDip2Pixels(mContext, 110));
            }

            itemView.setLayoutParams(lp);
            holder.mStoryImgView.setTag(position);
            holder.setLayoutView(mShopModel, data);

            if (data.isHeader) {
                holder.mStoryImgView.setOnClickListener(null);
            } else {
                View storyImgView = holder.mStoryImgView;
                storyImgView.setTag(position);
                storyImgView.setOnClickListener(mRecordOnClickListener);
                storyImgView.setSoundEffectsEnabled(false);

                boolean hasOverlay = hasOverlay(position);
                if(hasOverlay){
                    storyImgView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.neutral_medium_dark));
                } else {
                    storyImgView.setBackgroundResource(R.drawable.keyboard_image_ripple);
                }
                // Clickability is decided at bind time. The overlaid tile stays tappable so that a
                // second tap reaches toggleRecord and stops the recording. Every other tile can be
                // tapped only while the controller is not uploading, recording or downloading, so
                // refreshItemChanges must be called after those flags change.
                storyImgView.setClickable(hasOverlay(position) || !mAnimationPickerController.isUploading
                        && !mAnimationPickerController.isRecording
                        && !mAnimationPickerController.isDownloading);
            }
        }
    }

    /**
     * The overlay position is stored before toggling, so it is already set when the controller
     * reports that recording has started.
     */
    private void startRecord(StoryListItem data, int position) {
        mCurrentOverlayedPos = position;
        mAnimationPickerController.toggleRecord(data.mCharStory);
    }

    private boolean hasOverlay(int position){
        return position == mCurrentOverlayedPos && mAnimationPickerController.isRecording;
    }

    @Override
    public int getItemViewType(int position) {
        // A position with no item is treated as a header, so it gets the header layout.
        return (mSectionGraph.getItem(position) == null || mSectionGraph.getItem(position).isHeader) ? VIEW_TYPE_HEADER
                : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mSectionGraph.getCount();
    }

    public void setHeaderDisplay(int headerDisplay) {
        mHeaderDisplay = headerDisplay;
        notifyHeaderChanges();
    }

    private void notifyHeaderChanges() {
        int count = mSectionGraph.getCount();
        // Iterate over all views so we can change content.
        for (int i = 0; i < count; i++) {
            StoryListItem data = mSectionGraph.getItem(i);
            if (data.isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Rebinds every story tile, but no headers, so overlay and clickability are worked out again
     * from the controller's current flags.
     */
    public void refreshItemChanges() {
        int count = mSectionGraph.getCount();
        for (int i = 0; i < count; i++) {
            StoryListItem data = mSectionGraph.getItem(i);
            if (!data.isHeader) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onViewRecycled(StoryListViewHolder holder) {
        // Clearing the image on recycle keeps a reused view from briefly showing the previous
        // story.
        holder.mStoryImgView.clearImage();
    }

    /**
     * Shows at most one state view. The load-failed view wins when a failure is flagged. Otherwise
     * the loading view is shown while loading, and also on failure when no failed view is set.
     * Otherwise the empty view is shown if there are no items. Every other view that is set is
     * hidden. Example: mLoadFailed true with only a loading view set shows the loading view.
     */
    protected void updateEmptyView() {
        boolean isListEmpty = isEmptyList();

        View viewToShow = null;
        if (mLoadingFailedView != null && mLoadFailed) {
            viewToShow = mLoadingFailedView;
        } else if (mLoadingView != null && (mIsLoading || mLoadFailed)) {
            viewToShow = mLoadingView;
        } else if (isListEmpty) {
            viewToShow = mEmptyView;
        }

        showIfMatches(mLoadingView, viewToShow);
        showIfMatches(mLoadingFailedView, viewToShow);
        showIfMatches(mEmptyView, viewToShow);
    }

    private void showIfMatches(View v, View viewToShow) {
        if (v != null) {
            if (v == viewToShow) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    public void setEmptyView(View v) {
        // The outgoing empty view is hidden here because updateEmptyView only changes views it
        // still holds.
        if (mEmptyView != null) mEmptyView.setVisibility(View.GONE);
        mEmptyView = v;
        updateEmptyView();
    }

    public void setLoadingView(View v) {
        mLoadingView = v;
        updateEmptyView();
    }

    public void setLoadingFailedView(View v) {
        mLoadingFailedView = v;
        updateEmptyView();
    }

    public void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
        // Starting a new load clears an earlier failure, so the failed view gives way to the
        // loading view.
        if (isLoading) {
            mLoadFailed = false;
        }
        updateEmptyView();
    }

    public void setLoadingFailed() {
        mLoadFailed = true;
        updateEmptyView();
    }

    public boolean isEmptyList() {
        return mSectionGraph.getCount() == 0;
    }

    private void setEmptyList() {
        setLoading(false);
        updateEmptyView();
        notifyDataSetChanged();
    }

    private void onLoadFinished() {
        setLoading(false);
        updateEmptyView();
        notifyDataSetChanged();
    }

    public void onLoadFailed() {
        setLoading(false);
        updateEmptyView();
    }

    /**
     * Stores stories with headers in to a data structure. <br>
     * <table summary="Section Data Structure" > <tr> <th>Header</th>
     * <th>Subsection</th> <th>Subsection</th> <th>Items</th> </tr> <tr>
     * <td>Subsection 1</td> <td>Headless Subsection</td> <td>Items</td> <tr>
     * <td>Headless Subsection</td> <td>Items</td> </tr> </tr> </table>
     */
    public static class Section extends SectionAdapter.Section<Section> {
        private StoryListItem mHeader;
        private ArrayList<StoryListItem> mItems = new ArrayList<>();

        /**
         * Create a headless section.
         */
        public Section() {}

        public Section(int start) {
            super(start);
        }

        public Section addHeader(StoryListItem header) {
            mHeader = header;
            return this;
        }

        public Section addItem(StoryListItem item) {
            mItems.add(item);
            return this;
        }

        @SuppressWarnings("unchecked")
        public Section addSubsection(Section section) {
            if (subsections == null) {
                subsections = new ArrayList<>();
            }
            subsections.add(section);
            return this;
        }

        /**
         * Counts the header, if any, plus either this section's own items or the counts of its
         * subsections added up. Example: a category with a header and three stories counts 4.
         */
        public int getCount() {
            int count = mHeader == null ? 0 : 1;
            if (subsections == null || subsections.size() == 0) {
                count += mItems.size();
            } else {
                for (Section sub : subsections) {
                    count += sub.getCount();
                }
            }
            return count;
        }

        /**
         * Positions are absolute adapter positions. The header sits at start. A subsection whose
         * inclusive range contains the position answers for it. Otherwise the item index is the
         * position minus start, minus one more when there is a header. Example: a section starting
         * at 4 with a header returns its header at 4 and its second story at 6, since 6 - 4 - 1 =
         * 1.
         */
        public StoryListItem getItem(int position) {
            if (mHeader != null && position == start) {
                return mHeader;
            }

            if (subsections != null) {
                for (Section sub : subsections) {
                    if (sub.contains(position)) {
                        return sub.getItem(position);
                    }
                }
            }

            if (position - start - (mHeader != null ? 1 : 0) < mItems.size()) {
                return mItems.get(position - start - (mHeader == null ? 0 : 1));
            }

            return null;
        }

        /**
         * Both ends are inclusive and depend on setEnd having been called; loadStories sets end
         * for each category section.
         */
        private boolean contains(int position) {
            return start <= position && position <= end;
        }
    }

    /**
     * Holds either a story tile in mCharStory or a category header in mStoryGroup;
     * sectionFirstPosition is the start of the owning section, which onBindViewHolder compares
     * against to set the grid layout.
     */
    private static class StoryListItem {

        public StoryListItem(CharStory storyItem, boolean isHeader, int sectionFirstPosition) {
            this.isHeader = isHeader;
            mCharStory = storyItem;
            this.sectionFirstPosition = sectionFirstPosition;
        }

        public StoryListItem(CharCategory storyGrp, boolean isHeader, int sectionFirstPosition) {
            this.isHeader = isHeader;
            mStoryGroup = storyGrp;
            this.sectionFirstPosition = sectionFirstPosition;
        }

        public int sectionFirstPosition;

        public CharStory mCharStory;
        public CharCategory mStoryGroup;
        public boolean isHeader;
    }

    public static class StoryListViewHolder extends RecyclerView.ViewHolder {

        private ExtendedImageView mStoryImgView;
        private TextView mCategoryName;
        private Context mContext;

        public StoryListViewHolder(View itemView, Context ctx) {
            super(itemView);
            mStoryImgView = (ExtendedImageView)itemView.findViewById(R.id.story_character);
            mCategoryName = (TextView)itemView.findViewById(R.id.category_name);
            mContext =ctx;
        }

        /**
         * The image is cleared first. Header names ending in .png, .gif or .jpg are treated as an
         * image path relative to the content model's baseUrl and shown in place of text; any other
         * name is shown as text. Story tiles load the story's characterImage as given.
         */
        private void setLayoutView(ContentJSONModel shopModel, StoryListItem data){
            mStoryImgView.clearImage();
            if(data.isHeader){
                String url = data.mStoryGroup.getName();
                if(url.endsWith(".png") || url.endsWith(".gif")
                        || url.endsWith(".jpg")){
                    mCategoryName.setVisibility(View.GONE);
                    mStoryImgView.setVisibility(View.VISIBLE);
                    mStoryImgView.setImageUrl(shopModel.baseUrl + url);
                } else {
                    mCategoryName.setVisibility(View.VISIBLE);
                    mStoryImgView.setVisibility(View.GONE);
                    mCategoryName.setText(url);
                }
            } else {
                mStoryImgView.setImageUrl(data.mCharStory.characterImage);
            }
        }
    }

    /**
     * Rebuilds the whole tree from the current content model, one subsection per category. Headers
     * are added only when there are two or more categories. Example with two categories of three
     * and two stories: the first has its header at 0, stories at 1 to 3 and end 3; the second
     * starts at 1 + 3 = 4, with its header at 4, stories at 5 and 6 and end 6, giving seven
     * positions. With a single category there is no header, and the stories fill positions 0 to
     * n-1.
     */
    public void loadStories() {
        mSectionGraph = new Section();
        mShopModel = GalsalioContext.getInstance().getContentModel();

        Section currentSection = new Section();
        int itemCount = 0;

        if (mShopModel != null
                && mShopModel.categories != null
                && mShopModel.categories.size() > 0) {

            List<CharCategory> charCatItems = mShopModel.categories;
            final boolean isMenuCategoriesExist = mShopModel.categories.size() > 1;

            for (int iCharCategories = 0; iCharCategories < charCatItems.size(); iCharCategories++) {
                CharCategory charCat = charCatItems.get(iCharCategories);
                // itemCount holds the stories added by earlier categories and iCharCategories the
                // number of earlier headers, so their sum is the next free position.
                int startSectionPosition = isMenuCategoriesExist ? iCharCategories + itemCount : itemCount;
                currentSection = new Section(startSectionPosition);

                if (isMenuCategoriesExist) {
                    currentSection.addHeader(new StoryListItem(charCat, true, startSectionPosition));
                }

                int[] bundleIds = charCat.getJSONBundleIds();
                // Bundles missing from the model or without stories add nothing, so a category can
                // end up as a section with only a header.
                for (int iBundleMenu = 0; iBundleMenu < bundleIds.length; iBundleMenu++) {
                    int bundleId = bundleIds[iBundleMenu];

                    CharBundle bundleDto = mShopModel.getBundle(bundleId);
                    if (bundleDto != null) {
                        List<CharStory> stories = bundleDto.getStories();

                        if (stories == null || stories.size() == 0) {
                            continue;
                        }

                        for (int iStories = 0; iStories < stories.size(); iStories++) {
                            itemCount++;
                            StoryListItem childItem = new StoryListItem(stories.get(iStories),
                                    false, startSectionPosition);
                            currentSection.addItem(childItem);
                        }
                    }
                }
                // end is inclusive: start plus this section's count, header included, minus one.
                currentSection.setEnd(startSectionPosition + currentSection.getCount() - 1);
                mSectionGraph.addSubsection(currentSection);
            }
        }
        currentSection.setEnd(mSectionGraph.getCount());
        // onLoadFinished clears the loading flag, updates the state views and notifies the
        // RecyclerView of the new data.
        onLoadFinished();
    }
}
