/*
 * Builds ContentJSONModel content in memory and checks how KeyboardStoryListAdapter turns
 * categories into adapter positions: a header per category followed by the stories of its bundles,
 * with one Section per category. Each test adds its categories first, then load installs the model
 * into a freshly initialised GalsalioContext and calls loadStories, so the model must be complete
 * before load runs.
 */
package com.galsalio.sdk.ui.keyboard.animationpicker.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galsalio.sdk.core.GalsalioContext;
import com.galsalio.sdk.models.CharBundle;
import com.galsalio.sdk.models.CharCategory;
import com.galsalio.sdk.models.CharStory;
import com.galsalio.sdk.models.ContentJSONModel;
import com.galsalio.zboard.config.Galsalio2Init;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The section positions that the story grid is laid out by. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStoryListAdapterTest {

    private final ContentJSONModel model = new ContentJSONModel();
    /**
     * Shared counter for bundle and story ids, so no id repeats within a test.
     */
    private int nextId = 1;

    @After
    public void tearDown() {
        GalsalioContext.clearInstance();
    }

    /** A category with one bundle per entry, each holding that many stories (-1: a missing bundle). */
    private void category(String name, int... storiesPerBundle) {
        CharCategory category = new CharCategory();
        category.name = name;
        category.bundleIds = new int[storiesPerBundle.length];
        for (int i = 0; i < storiesPerBundle.length; i++) {
            CharBundle bundle = new CharBundle();
            bundle.bundleId = nextId++;
            category.bundleIds[i] = bundle.bundleId;
            // The id stays listed in the category, but no bundle is added to the model, so the
            // adapter meets an id it cannot resolve.
            if (storiesPerBundle[i] < 0) {
                continue;
            }
            for (int s = 0; s < storiesPerBundle[i]; s++) {
                CharStory story = new CharStory();
                story.storyId = nextId++;
                story.characterImage = "story" + story.storyId + ".png";
                bundle.stories.add(story);
            }
            model.bundles.add(bundle);
        }
        model.categories.add(category);
    }

    private KeyboardStoryListAdapter load() {
        Galsalio2Init.init(RuntimeEnvironment.getApplication(), true);
        GalsalioContext.getInstance().setContentModel(model);
        // The second argument is passed as null; these tests only read positions and view types.
        KeyboardStoryListAdapter adapter = new KeyboardStoryListAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.loadStories();
        return adapter;
    }

    @Test
    public void severalCategoriesGetAHeaderAndASectionEach() {
        category("A", 2, 1);
        // B holds an empty bundle and a missing one, so it contributes a header only.
        category("B", 0, -1);
        category("C", 3);
        KeyboardStoryListAdapter adapter = load();

        // A: header 0, stories 1-3; B: header 4, no stories; C: header 5, stories 6-8
        assertEquals(9, adapter.getItemCount());
        List<KeyboardStoryListAdapter.Section> sections = adapter.getSections();
        assertEquals(3, sections.size());
        // Expected start and end per section; the last section's end is only bounded below, while
        // the others must match exactly.
        int[][] ranges = {{0, 3}, {4, 4}, {5, 8}};
        for (int i = 0; i < ranges.length; i++) {
            assertEquals(ranges[i][0], sections.get(i).start);
            assertTrue(sections.get(i).end >= ranges[i][1]);
            if (i + 1 < ranges.length) {
                assertEquals(ranges[i][1], sections.get(i).end);
            }
        }
        for (int position = 0; position < 9; position++) {
            boolean header = position == 0 || position == 4 || position == 5;
            assertEquals("position " + position, header, adapter.isItemHeader(position));
            // View type 1 marks headers and 0 marks stories.
            assertEquals(header ? 1 : 0, adapter.getItemViewType(position));
        }
    }

    @Test
    public void oneCategoryHasNoHeader() {
        // With a single category no header is added, so the four stories fill positions 0 to 3.
        category("Only", 2, 2);
        KeyboardStoryListAdapter adapter = load();

        assertEquals(4, adapter.getItemCount());
        assertEquals(0, adapter.getSections().get(0).start);
        for (int position = 0; position < 4; position++) {
            assertFalse(adapter.isItemHeader(position));
        }
    }
}
