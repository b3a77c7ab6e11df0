/*
 * Robolectric tests that drive MainActivity's card grid of four lines by thirteen columns. The
 * helpers lay a board through one_card and read it back through get_card, using view ids built by
 * pi. Moves are simulated with a real touch followed by drag events on the root view, aimed at the
 * centre of a target slot. The tests check board strings, colour-filter tints, view visibility,
 * the level tag and background, and the keep-screen-on window flag. The fields controller and a
 * hold the activity each test works on, and a few tests replace them with a rebuilt activity.
 */
package mira.fill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * JUnit makes a new instance for each test, so every test starts from a freshly set-up
     * activity with a random deal.
     */
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    /**
     * Tests that rebuild the activity reassign a, and every helper reads through it, so the
     * helpers follow the new activity.
     */
    MainActivity a = controller.get();

    // Stuck: every gap follows a king. Line 1 has kings in columns 3 and 8.
    static final String STUCK = "c2 c3 s13 - c4 c5 c6 h13 - c7 c8 c9 c10/c11 c12 c13 - s2 s3 s4 s5 s6 s7 s8 s9 s10/"
            + "d13 - s11 s12 h2 h3 h4 h5 h6 h7 h8 h9 h10/h11 h12 d2 d3 d4 d5 d6 d7 d8 d9 d10 d11 d12";
    // Solved but for line 4, where d13 waits right of the gap after d12.
    static final String ALMOST = "s2 s3 s4 s5 s6 s7 s8 s9 s10 s11 s12 s13 -/h2 h3 h4 h5 h6 h7 h8 h9 h10 h11 h12 h13 -/"
            + "c2 c3 c4 c5 c6 c7 c8 c9 c10 c11 c12 c13 -/d2 d3 d4 d5 d6 d7 d8 d9 d10 d11 d12 - d13";

    static String pi(int line, int col)
    {
        // For example, pi(3, 7) gives "line_3_07", because the column is zero-padded to two
        // digits.
        return String.format("line_%d_%02d", line, col);
    }

    ImageView slot(int line, int col)
    {
        // The id is looked up by its resource name at run time, so any slot can be reached from a
        // line and column number.
        return (ImageView) a.findViewById(a.getResources().getIdentifier(pi(line, col), "id", a.getPackageName()));
    }

    String card(int line, int col)
    {
        return a.get_card(pi(line, col));
    }

    /** Lays a board: lines split by "/", cards by spaces, "-" a gap; missing slots become gaps. */
    void lay(String board)
    {
        String[] lines = board.split("/");
        for (int i = 1; i < 5; i++)
        {
            List<String> cards = i <= lines.length ? Arrays.asList(lines[i - 1].split(" ")) : List.of();
            for (int j = 1; j < 14; j++)
            {
                String c = j <= cards.size() ? cards.get(j - 1) : "-";
                // A "-" is laid as "back", the same name get_card returns for a gap.
                a.one_card(c.equals("-") ? "back" : c, pi(i, j));
            }
        }
    }

    String line(int i)
    {
        StringBuilder s = new StringBuilder();
        // Every card, the last included, is followed by a space, so a startsWith check whose
        // prefix ends in a space always ends on a whole card name.
        for (int j = 1; j < 14; j++) s.append(card(i, j)).append(' ');
        return s.toString();
    }

    String board()
    {
        return line(1) + "/" + line(2) + "/" + line(3) + "/" + line(4);
    }

    /** Touches the card, then drags it and drops it at (x, y) on the root view. */
    void dropAt(int line, int col, float x, float y)
    {
        View v = slot(line, col);
        // The touch goes to the card's own view, while the drag events go to the root view, so x
        // and y are in root-view coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        View root = v.getRootView();
        // The three events come in the order of a real drag: started, dropped at (x, y), then
        // ended.
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED})
            root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(x).setY(y).build());
    }

    void drag(int line, int col, int toLine, int toCol)
    {
        int[] loc = new int[2];
        View to = slot(toLine, toCol);
        to.getLocationInWindow(loc);
        // For example, a slot at window position (100, 40) sized 60 by 80 receives its drop at
        // (130, 80).
        dropAt(line, col, loc[0] + to.getWidth() / 2f, loc[1] + to.getHeight() / 2f);
    }

    void tap(int line, int col)
    {
        // Dropping a card on its own slot counts as a tap.
        drag(line, col, line, col);
    }

    void click(int id)
    {
        a.findViewById(id).performClick();
    }

    boolean shown(int id)
    {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    boolean tinted(int line, int col)
    {
        // Any colour filter on the slot counts as a tint.
        return slot(line, col).getColorFilter() != null;
    }

    @Test
    public void dealsFortyEightCardsAndFourGaps()
    {
        Set<String> cards = new HashSet<>();
        int gaps = 0;
        for (int i = 1; i < 5; i++)
            for (int j = 1; j < 14; j++)
                if (card(i, j).equals("back")) gaps++;
                else cards.add(card(i, j));
        assertEquals(4, gaps);
        assertEquals(48, cards.size());
        for (String s : "s h c d".split(" "))
            for (int n = 2; n < 14; n++) cards.remove(s + n);
        // Removing ranks 2 to 13 of the four suits leaves nothing, so the 48 distinct cards are
        // exactly those ranks and no others.
        assertEquals(0, cards.size());
    }

    @Test
    public void savedGameComesBackAtTheNextLaunch()
    {
        lay("h4 -/c9 c10 h5");
        drag(2, 3, 1, 2);
        String saved = board();
        // The activity is fully torn down, so the rebuilt one can only show this board if it was
        // stored.
        controller.pause().stop().destroy();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(saved, board());
        click(R.id.undo);
        // The undo after the relaunch still returns h5, so the move history is stored along with
        // the board.
        assertTrue(line(1).startsWith("h4 back ") && line(2).startsWith("c9 c10 h5 "));
    }

    @Test
    public void shuffleDealsAnewAndClearsTheGame()
    {
        lay(ALMOST);
        // Playing d13 solves the board, and the next lines add tints and a level change for the
        // shuffle to clear.
        drag(4, 13, 4, 12);
        lay("h8 c3/h9 -/h10");
        tap(2, 1);
        click(R.id.level);
        controller.pause().resume();   // the player looked away and came back
        click(R.id.shuffle);
        String dealt = board();
        // Splitting with a limit of -1 keeps a trailing empty piece, so the piece count minus one
        // counts every "back".
        assertEquals(4, dealt.split("back", -1).length - 1);
        // An undo right after the shuffle changes nothing, which shows the history was cleared.
        click(R.id.undo);
        assertEquals(dealt, board());
        for (int i = 1; i < 5; i++)
            for (int j = 1; j < 14; j++) assertTrue(!tinted(i, j));
        assertEquals("level1", a.findViewById(R.id.level).getTag());
        assertTrue(!shown(R.id.smiley) && !shown(R.id.done));
    }

    @Test
    public void dragPutsACardOnTheGapAfterItsPredecessor()
    {
        lay("h4 -/c9 c10 c11 c12 h2/c9 c10 h5/-");
        drag(3, 3, 1, 2);
        assertEquals("h5", card(1, 2));
        assertEquals("back", card(3, 3));
        drag(2, 5, 4, 1);
        assertEquals("h2", card(4, 1));
        // the same drops when the first column is two cells from the screen's left edge
        controller = Robolectric.buildActivity(MainActivity.class).create();
        View content = controller.get().findViewById(android.R.id.content);
        content.setPadding(content.getResources().getDisplayMetrics().widthPixels * 2 / 15, 0, 0, 0);
        a = controller.start().postCreate(null).resume().visible().get();
        lay("h4 -/c9 c10 c11 c12 h2/c9 c10 h5/-");
        drag(3, 3, 1, 2);
        drag(2, 5, 4, 1);
        assertTrue(line(1).startsWith("h4 h5 ") && card(4, 1).equals("h2"));
    }

    @Test
    public void refusedDropsLeaveTheCardWhereItWas()
    {
        lay("h4 -/c9/s5 h6 c7/- - - h5");
        String before = board();
        // s5 cannot go after h4.
        drag(3, 1, 1, 2);   // wrong suit
        drag(3, 2, 1, 2);   // not one higher
        drag(4, 4, 4, 1);   // only a 2 goes to column 1
        dropAt(3, 3, 5, 2000);   // off the grid
        assertEquals(before, board());
        // A refused card stays visible in its slot.
        for (int j = 1; j < 4; j++) assertEquals(View.VISIBLE, slot(3, j).getVisibility());
        assertEquals(View.VISIBLE, slot(4, 4).getVisibility());
    }

    @Test
    public void tapSendsACardToTheFirstGapItFits()
    {
        lay("h4 -/c8 -/h4 -/s5 h5 -");
        tap(4, 2);
        assertEquals("h5", card(1, 2));
        assertEquals("back", card(4, 2));
    }

    @Test
    public void tapOnAStuckCardTintsItsNeighboursInRank()
    {
        lay("h8 c3/h9 -/h10");
        // h9 cannot move, because no gap follows h8 and column 1 is not a gap, so the same-suit
        // ranks on either side, h8 and h10, get tinted.
        tap(2, 1);
        assertEquals("h9", card(2, 1));
        assertTrue(tinted(3, 1) && tinted(1, 1) && !tinted(1, 2) && !tinted(2, 1));
        lay("s2 c2 d2 h2 -/h3");
        tap(1, 1);   // a 2 stays and tints the 2s past column 2
        assertEquals("s2", card(1, 1));
        assertTrue(tinted(1, 3) && tinted(1, 4) && !tinted(1, 1) && !tinted(1, 2) && !tinted(2, 1));
        click(R.id.hint_clear);
        assertTrue(!tinted(1, 3) && !tinted(1, 4));
    }

    @Test
    public void hintsSwitchOffAndOn()
    {
        Button hint = a.findViewById(R.id.hint_on_off);
        assertEquals("Turn\nhint OFF", hint.getText().toString());
        lay("h8 c3/h9 -/h10");
        tap(2, 1);
        assertTrue(tinted(3, 1));
        click(R.id.hint_on_off);
        assertEquals("Turn\nhint ON", hint.getText().toString());
        assertTrue(!tinted(3, 1) && !tinted(1, 1));
        tap(2, 1);
        assertTrue(!tinted(3, 1) && !tinted(1, 1));
        click(R.id.hint_on_off);
        assertEquals("Turn\nhint OFF", hint.getText().toString());
        tap(2, 1);
        assertTrue(tinted(3, 1));
        lay("c9 c10 h5/h4 -");
        drag(1, 3, 2, 2);   // a move tints the moved card's predecessor
        assertTrue(tinted(2, 1) && !tinted(3, 1));
    }

    @Test
    public void undoTakesBackAtMostFiveMoves()
    {
        String before = board();
        click(R.id.undo);
        assertEquals(before, board());
        lay("s2/c5/s3 s4 s5 s6 s7 s8");
        for (int j = 1; j < 7; j++) drag(3, j, 1, j + 1);
        assertEquals("s8", card(1, 7));
        for (int i = 0; i < 7; i++) click(R.id.undo);
        assertTrue(line(1).startsWith("s2 s3 back "));
        assertTrue(line(3).startsWith("back s4 s5 s6 s7 s8 back "));
    }

    @Test
    public void reshuffleWaitsUntilNoMoveIsLeft()
    {
        // Putting c7 before the gap lets c8 move there, so a move is left and the reshuffle does
        // nothing.
        lay(STUCK.replace("h13 - c7", "h13 c7 -"));
        String before = board();
        click(R.id.reshuff);
        assertEquals(before, board());
        // Replacing c2 with a gap leaves column 1 open to any 2, so a move is still left.
        lay("- " + STUCK.substring(3));
        before = board();
        click(R.id.reshuff);
        assertEquals(before, board());
    }

    @Test
    public void reshuffleShufflesAfterTheFirstKingOnLevelOneAndTheLastOnLevelTwo()
    {
        boolean moved = false;
        // Shuffling is random, so twenty rounds give h13 twenty chances to leave column 8.
        for (int n = 0; n < 20; n++)
        {
            lay(STUCK);
            click(R.id.reshuff);
            assertKept(3, 3, 1, 13);
            moved |= !card(1, 8).equals("h13");
        }
        assertTrue(moved);
        click(R.id.level);
        assertEquals("level2", a.findViewById(R.id.level).getTag());
        // The drawable's source resource shows which picture the level button shows.
        assertEquals(R.drawable.level2, shadowOf(a.findViewById(R.id.level).getBackground()).getCreatedFromResId());
        for (int n = 0; n < 20; n++)
        {
            lay(STUCK);
            click(R.id.reshuff);
            assertKept(8, 3, 1, 13);
        }
        click(R.id.level);
        assertEquals("level1", a.findViewById(R.id.level).getTag());
        assertEquals(R.drawable.level1, shadowOf(a.findViewById(R.id.level).getBackground()).getCreatedFromResId());
        assertTrue(!shown(R.id.done));
    }

    /** Checks that the first kept[i] columns of each line stayed and the rest holds the same cards. */
    void assertKept(int... kept)
    {
        // Gaps are renamed "back" so they compare with what get_card returns.
        String[] lines = STUCK.replace("-", "back").split("/");
        for (int i = 1; i < 5; i++)
        {
            List<String> want = new ArrayList<>(Arrays.asList(lines[i - 1].split(" "))), got = new ArrayList<>();
            for (int j = 1; j < 14; j++) got.add(card(i, j));
            assertEquals(want.subList(0, kept[i - 1]), got.subList(0, kept[i - 1]));
            // Sorting both lists checks that the unkept part is the same set of cards, in any
            // order.
            Collections.sort(want);
            Collections.sort(got);
            assertEquals(want, got);
        }
    }

    @Test
    public void doneShowsWhenAReshuffleChangesNothing()
    {
        // Every gap follows a king, so no move is left, yet s3 before s2 keeps the board unsolved
        // and the reshuffle has nothing to change.
        lay(ALMOST.replace("d12 - d13", "d12 d13 -").replace("s2 s3", "s3 s2"));
        assertTrue(!shown(R.id.done) && !shown(R.id.smiley));
        click(R.id.reshuff);
        assertTrue(shown(R.id.done) && !shown(R.id.smiley));
        click(R.id.done);
        assertTrue(!shown(R.id.done));
    }

    @Test
    public void smileyShowsOnceTheBoardIsSolved()
    {
        lay(ALMOST);
        assertTrue(!shown(R.id.smiley));
        drag(4, 13, 4, 12);
        assertTrue(shown(R.id.smiley));
        click(R.id.smiley);
        assertTrue(!shown(R.id.smiley));
    }

    @Test
    public void questionShowsAndHidesHelp()
    {
        assertTrue(!shown(R.id.help));
        click(R.id.question);
        assertTrue(shown(R.id.help));
        click(R.id.question);
        assertTrue(!shown(R.id.help));
        click(R.id.question);
        click(R.id.help);
        assertTrue(!shown(R.id.help));
    }

    @Test
    public void screenStaysOnOnlyWhileInFront()
    {
        assertTrue(screenOn());
        controller.pause();
        assertTrue(!screenOn());
        controller.resume();
        assertTrue(screenOn());
        // Pressing back also clears the flag.
        a.onBackPressed();
        assertTrue(!screenOn());
    }

    boolean screenOn()
    {
        // The flag bit is masked out of the window's layout flags.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }
}
