/*
 * Inflates every layout resource, the navigation graph and the menus inside a running
 * MainActivity, so a broken resource or a mismatch between a layout and its generated binding
 * fails the test. For each R.layout field, reflection derives a binding class name from the layout
 * name; when that class exists, its static inflate is called, and otherwise the layout is inflated
 * plainly into an unattached FrameLayout. Fixed counts of layouts, bindings and menus mean that
 * adding or removing one fails the test until the counts and maps here are updated.
 */
package com.zaldanix.clchat;

import static com.zaldanix.clchat.AppTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;
import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

/** The app's resources: layouts with their bindings, the navigation graph and the menus. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyLayoutInflatesWithItsBindingAndTheGraphAndMenusInflate() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Idles first so the navigation host fragment is attached before it is looked up
            // below.
            idle();
            MainActivity activity = controller.get();
            LayoutInflater inflater = activity.getLayoutInflater();

            // Every R.layout inflates; the ones with a binding class (fragment_topic -> FragmentTopicBinding)
            // inflate through it, which looks up every view it binds with its type.
            int nBindings = 0;
            // R.layout holds one public static int field per layout, named after its file.
            for (Field layout : R.layout.class.getFields()) {
                StringBuilder sClass = new StringBuilder("com.zaldanix.clchat.databinding.");
                // Each underscore-separated part is capitalised and appended, so activity_main
                // gives the name ActivityMainBinding.
                for (String part : layout.getName().split("_"))
                    sClass.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
                Class<?> binding;
                try {
                    binding = Class.forName(sClass + "Binding");
                } catch (ClassNotFoundException e) {
                    // getInt(null) reads the static resource id; the FrameLayout supplies layout
                    // params while attachToRoot false leaves the view unattached.
                    assertNotNull(layout.getName(), inflater.inflate(layout.getInt(null), new FrameLayout(activity), false));
                    continue;
                }
                try {
                    // Every generated binding has a static inflate(LayoutInflater), called
                    // reflectively here with no receiver.
                    ViewBinding b = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                    assertNotNull(layout.getName(), b.getRoot());
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so the failure names the layout and shows the
                    // real inflation error.
                    throw new AssertionError(layout.getName() + ": " + e.getCause(), e.getCause());
                }
                nBindings++;
            }
            // 32 layouts of which 21 have bindings, leaving 11 checked only by plain inflation.
            assertEquals(32, R.layout.class.getFields().length);
            assertEquals(21, nBindings);

            // The navigation graph: a fragment destination per screen, starting on the topic
            NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
            // The graph is inflated afresh from the resource, so the check covers the XML rather
            // than whatever the controller already holds.
            NavGraph graph = host.getNavController().getNavInflater().inflate(R.navigation.nav_graph);
            assertEquals(R.id.TopicFragment, graph.getStartDestinationId());
            // Nine id-to-name pairs, within Map.of's limit of ten.
            Map<Integer, String> screens = Map.of(R.id.TopicFragment, "TopicFragment", R.id.CategoriesListFragment, "CategoriesListFragment",
                    R.id.CommandsListFragment, "CommandsListFragment", R.id.CommandsEditFragment, "CommandsEditFragment",
                    R.id.HistoriesListFragment, "HistoriesListFragment", R.id.SupportFragment, "SupportFragment",
                    R.id.AudioSettingsFragment, "AudioSettingsFragment", R.id.AccountSettingsFragment, "AccountSettingsFragment",
                    R.id.BuyCreditsFragment, "BuyCreditsFragment");
            for (Map.Entry<Integer, String> screen : screens.entrySet()) {
                NavDestination dest = graph.findNode(screen.getKey());
                assertNotNull(screen.getValue(), dest);
                // The cast expects a fragment destination; any other kind of destination would
                // throw ClassCastException here.
                assertEquals("com.zaldanix.clchat.fragments." + screen.getValue(), ((FragmentNavigator.Destination) dest).getClassName());
            }

            // The 7 menus with the items the code handles, each titled
            Map<Integer, int[]> menus = Map.of(
                    R.menu.menu_topics, new int[] { R.id.action_new_topic },
                    R.menu.menu_commands, new int[] { R.id.action_add },
                    R.menu.menu_commands_listcontext, new int[] { R.id.action_edit, R.id.action_duplicate, R.id.action_delete },
                    R.menu.menu_edit, new int[] { R.id.action_save, R.id.action_delete },
                    R.menu.menu_chatbubble, new int[] { R.id.action_copy_to_clipboard, R.id.action_share },
                    R.menu.menu_histories, new int[] { R.id.action_edit, R.id.action_email_json },
                    R.menu.menu_main, new int[] { R.id.action_settings });
            // Comparing with the number of R.menu fields makes a new menu file without an entry
            // here fail the test.
            assertEquals(R.menu.class.getFields().length, menus.size());
            View anchor = activity.findViewById(R.id.nav_host_fragment_content_main);
            for (Map.Entry<Integer, int[]> entry : menus.entrySet()) {
                // The PopupMenu serves only to supply an empty Menu to inflate into.
                Menu menu = new PopupMenu(activity, anchor).getMenu();
                activity.getMenuInflater().inflate(entry.getKey(), menu);
                String sMenu = activity.getResources().getResourceEntryName(entry.getKey());
                for (int id : entry.getValue()) {
                    MenuItem item = menu.findItem(id);
                    assertNotNull(sMenu + "/" + activity.getResources().getResourceEntryName(id), item);
                    // A title must be neither null nor empty.
                    assertFalse(sMenu, item.getTitle() == null || item.getTitle().length() == 0);
                }
            }
        }
    }
}
