/*
 * Runs a one-screen patience game. The 52 shuffled cards are dealt into four rows of thirteen
 * image cells, and each ace becomes a gap. A card may move into a gap whose left neighbour is the
 * same suit and one lower, and a 2 may move into column 1. Each cell's card lives only in the tag
 * of its ImageView, named line_<row>_<two-digit column>, so reading, writing and finding
 * neighbours all work by building those names. A touch records the cell in Pi and starts a drag,
 * and the root view's drag listener passes the drop point to move_card. move_card maps that point
 * through the cell positions that getLimitY measures after layout, records the move for undo and
 * updates hint highlights. The board and undo history are saved on pause and restored on the first
 * deal.
 */
package mira.fill;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, View.OnDragListener
{

    ImageView img;
    Button Shuffle, smiley, question,hintOnOff, done, help,undo, level_but,hintClear;
    /**
     * Deal order for the current game: index 0 holds "" so that indexes 1..52 map straight onto
     * the 52 cells row by row.
     */
    ArrayList<String> cards = new ArrayList<>();
    /**
     * Suit letters; a card name is a suit letter plus its number 1..13, e.g. "h12", and the gap
     * value is "back".
     */
    String cardskind[] = "s h c d".split(" ");
    /**
     * Screen Y of the top of rows 1..4, filled in by getLimitY2 after layout and read by get_line.
     */
    int lineLimitY1 [] = new int [6];
    int colX [] = new int [14];
    /**
     * Left screen X of columns 1..13, spaced evenly from column 1 by the column 1 to column 2
     * distance; read by get_col.
     */
    int X [] = new int [16];
    /**
     * Undo history of the last five moves in slots 1..5, with slot 5 the newest. From5 holds the
     * cell a card moved to and backTo5 the cell it came from.
     */
    String From5[] = new String[6];
    String backTo5[] = new String[6];
    /**
     * Pi is the name of the cell being dragged, set in onTouch and read by onDrag and move_card.
     */
    String From = "", backTo = "", Pi = "";
    /**
     * Level 1 or 2 decides which king reShuff keeps as the row boundary; each new deal resets it
     * to 1.
     */
    int level = 1;
    /**
     * Size of one card cell in pixels, taken from line_1_02; used as the tolerance when mapping
     * drop points to cells.
     */
    int cellHeight = 0;
    int cellWidth = 0;
    int start = 1;
    int totalAces = 0;
    /**
     * hintOn is 1 while hint highlighting is active. firstInGame makes only the first deal of this
     * activity instance restore the saved board. X1 and X2 are the measured X of column 1 and
     * column 2.
     */
    int hintOn= 1, lineNo = 0,firstInGame = 1,X1=0,X2=0,diffX=0;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The no-title feature has to be requested before the content view is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Shuffle = findViewById(R.id.shuffle);
        if (Shuffle != null)
        {
            Shuffle.setOnClickListener(this);

        }
        Button reShuff = findViewById(R.id.reshuff);
        if (reShuff != null) reShuff.setOnClickListener(this);
        smiley = findViewById(R.id.smiley);
        if (smiley!=null)
        {
            smiley.setOnClickListener(this);
            smiley.setVisibility(View.INVISIBLE);
        }
        done = findViewById(R.id.done);
        if (done!=null)
        {
            done.setOnClickListener(this);
            done.setVisibility(View.INVISIBLE);
        }
        undo=findViewById(R.id.undo);
        if (undo!=null)undo.setOnClickListener(this);
        level_but=findViewById(R.id.level);
        if (level_but!=null)
        {
            level_but.setOnClickListener(this);
        }
        help=findViewById(R.id.help);
        if (help!=null)help.setOnClickListener(this);
        question=findViewById(R.id.question);
        if (question!=null)
        {
            question.setOnClickListener(this);
        }
        hintClear=findViewById(R.id.hint_clear);
        if (hintClear!=null)hintClear.setOnClickListener(this);

        hintOnOff=findViewById(R.id.hint_on_off);
        hintOnOff.setText("Turn\nhint OFF");
        if (hintOnOff!=null)
        {
            hintOnOff.setOnClickListener(this);
            if (hintOn == 0)hintOn = 1;

        }



        // Registers the touch listener on each of the 52 cells. Every cell shares the same root
        // view, so one drag listener on the root receives all drops.
        for (int i=1;i<5;i++) {
            for (int j = 1; j < 14; j++) {
                String pi = "line_" + i + "_" + add_zero(j);
                img = findViewById(getResources().getIdentifier(pi, "id", getPackageName()));
                if (img != null) {
                    img.setOnTouchListener(this);
                    img.getRootView().setOnDragListener(this);
                }
            }
        }
        // Deals a new game, or on the first run restores the saved one.
        shuffle();

    }



    public void onClick(View v)
    {
        start = 0;
        if (v.getId() == R.id.shuffle)
        {
            shuffle();
            return ;
        }

        if (v.getId() == R.id.reshuff)  reShuff();
        // Pops the newest history entry and shifts the older ones up, so slot 1 empties and
        // repeated undos walk back up to five moves.
        if (v.getId() == R.id.undo)
        {
            From = From5[5];
            backTo = backTo5[5];
            //0 1 2 3 4 5 --> 0 1 2 3 4 4 --> 0 1 2 3 3 4 -->
            for (int i=5;i>1;i--)
            {
                From5[i] = From5[i-1];
                backTo5[i] = backTo5[i-1];
            }
            From5[1] = "";
            backTo5[1] = "";
            // The card at the destination is copied back to its source before the destination
            // becomes a gap; reversing the order would copy "back". With empty history both names
            // are "", so one_card finds no view and nothing changes.
            one_card(get_card(From), backTo);
            one_card("back", From);
            return;
        }
        if ( v.getId() == R.id.smiley )
        {
            smiley.setVisibility(View.INVISIBLE);
            return ;
        }
        if ( v.getId() == R.id.done )
        {
            done.setVisibility(View.INVISIBLE);
            return ;
        }
        if ( v.getId() == R.id.question )
        {
            if (help.isShown()) help.setVisibility(View.INVISIBLE);else help.setVisibility(View.VISIBLE);
            return ;
        }
        if ( v.getId() == R.id.level )
        {
            // Only toggles the mode and the button image; the level takes effect at the next
            // reShuff.
            if (level == 1)
            {
                level = 2;
                level_but.setBackgroundDrawable(getResources().getDrawable(R.drawable.level2));
                level_but.setTag("level2");
                return;
            }
            else
            {
                level = 1;
                level_but.setBackgroundDrawable(getResources().getDrawable(R.drawable.level1));
                level_but.setTag("level1");
                return;
            }

        }
        if ( v.getId() == R.id.help )
        {
            help.setVisibility(View.INVISIBLE);
            return ;
        }
        if (v.getId() == R.id.hint_on_off)
        {
            // Highlights are cleared while hintOn is still 1, because chk_follow returns
            // immediately once hints are off.
            if (hintOn == 1)
            {
                chk_follow("", "");
                hintOnOff.setText("Turn\nhint ON");
                hintOn = 0;
            } else
            {
                hintOn = 1;
                hintOnOff.setText("Turn\nhint OFF");
            }
            return;
        }
        // Clears all highlights, since chk_follow with empty arguments matches no card; it does
        // nothing while hints are off.
        if ( v.getId() == R.id.hint_clear)
        {
            chk_follow("","");
        }
    }



    public boolean onTouch(View v, MotionEvent event)
    {
        // The touched cell's id name, e.g. line_4_12, is kept in Pi for the drop handler.
        Pi = v.getResources().getResourceEntryName(v.getId()); //line_4_12  ,line_3_1
        img = findViewById(getResources().getIdentifier(Pi, "id",getPackageName()));
        if (get_card(Pi) == "back") return false;
        if (img==null) return false;
        if (Pi.length() == 7) lineNo = get_number(Pi, 5, 6);
        // On press, a drag starts with the cell as its shadow, and the cell is hidden so the card
        // appears lifted. If the drag can't start, the cell stays visible.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            if (img != null)
            {
                if (v.startDrag(null, new View.DragShadowBuilder(v), v, 0))
                {
                    img.setVisibility(View.INVISIBLE);
                }
                else img.setVisibility(View.VISIBLE);
            }
        }
        return false;
    }



    /**
     * Handles every drag event on the root view and looks up the dragged cell from Pi; returning
     * true keeps the root receiving later events of the drag, including the drop.
     */
    public boolean onDrag(View v, DragEvent event)
    {
        img = findViewById(getResources().getIdentifier(Pi, "id",getPackageName()));
        if (event != null)
        {
            int loc[] = new int[2];
            img.getLocationOnScreen(loc);
             int vX = loc[0];  //location X of image
             int vY = loc[1]; //location Y of image
             int eventX = (int)event.getX();
             int eventY = (int)event.getY();


            switch (event.getAction())
            {
                case DragEvent.ACTION_DRAG_ENTERED: break;
                case DragEvent.ACTION_DRAG_LOCATION : break;
                case DragEvent.ACTION_DRAG_EXITED: break;
                case DragEvent.ACTION_DROP:
                {

                    // move_card compares the dragged cell's on-screen position with the drop point
                    // to tell a short drag from a targeted drop.
                    if (move_card(Pi, vX, vY, eventX, eventY))
                    {
                        img.setVisibility(View.INVISIBLE);
                        // After a successful move the vacated cell's view is hidden and the back
                        // image is shown on its temp_ view, e.g. line_1_02 maps to temp_1_02. On
                        // failure the cell that onTouch hid is shown again.
                        String tmp = "temp_" + Pi.substring(5,9);
                        ImageView timg = findViewById(getResources().getIdentifier(tmp, "id", getPackageName()));
                        int resID = getResources().getIdentifier ("drawable/back",null, getPackageName());
                        if (timg!=null)timg.setImageResource(resID);
                        break;
                    }
                    else
                        img.setVisibility(View.VISIBLE);
                    break;
                }


                case DragEvent.ACTION_DRAG_ENDED:  break;
                default:
                        break;
            }



        }
        return true;
    }


    /**
     * Tries to place the card from fromPi and returns true when it moved. It places the card,
     * turns the source into a gap, records the move with undo5 and refreshes hints. The short-drag
     * branch only tries targets in columns 2..13, because get_nextPi gives "" for column 1 and
     * rezef then returns 0.
     */
    public boolean move_card(String fromPi,int cardX, int cardY, int dropX, int dropY)
    {
        String fromCard = get_card(fromPi);
        // a short drag moves the card to the first place it fits
        if ( (Math.abs(cardX-dropX) <= cellWidth) && (Math.abs(cardY-dropY) <= cellHeight) )
        {
            // A 2 skips the automatic search; it can only go to column 1, which the drop-position
            // branch handles.
            if (!( fromCard.length() == 2 && fromCard.substring(1,2).equals("2")))
            {
                for (int i=1;i<5;i++)
                {
                    for (int j=1;j<14;j++)
                    {

                        String pi =get_pi(i,j);
                        // A gap fits when the card to its left is the same suit and one lower. A
                        // gap after another gap never fits, because get_no("back") is -1.
                        if ( get_card(pi).equals("back") && (rezef(get_card(get_nextPi(pi,"-",8,9)),fromCard,1,0)) == 1 )
                        {
                            one_card(fromCard , pi);
                            // Pi and fromPi name the same cell here, since onDrag passes Pi in.
                            one_card("back",Pi);
                            From = pi;
                            backTo = Pi;
                            undo5(From,backTo);
                            if (hintOn == 1) chk_follow(fromPi, fromCard);
                            return true;
                        }
                    }
                }
            }
            // No gap fits: the possible follow-up cards are highlighted, and any card other than a
            // 2 is refused.
            chk_follow(fromPi, fromCard);
            if(!(fromCard.length() == 2 && fromCard.substring(1,2).equals("2")))return false;

        }


        // A targeted drop maps the point to a row and column. A row of 0 or a column of 14 builds
        // a name with no view, so get_card gives "" and the drop is refused.
        int line = get_line(dropY, "drop");
        int col = get_col(dropX, "drop");

        {
            String pi = "line_" + line + "_" + add_zero(col);

            if (pi != "" && col > 0 && get_card(pi).equals("back"))
            {
                String toCard = get_card(get_nextPi(pi, "-", 8, 9));

                // Reads as: a 2 dropped in column 1, or any card that follows its new left
                // neighbour in the same suit.
                if (fromCard != "" && ((col == 1) && (fromCard.length() == 2 && fromCard.substring(1, 2).equals("2")) || (rezef(toCard, fromCard, 1, 0)) == 1)) {
                    one_card(fromCard, pi);
                    one_card("back", Pi);
                    From = pi;
                    backTo = Pi;
                    undo5(From, backTo);
                    if (hintOn == 1) chk_follow(fromPi, fromCard);
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Pushes a move into slot 5 after shifting slots 2..5 down one, which drops the oldest entry
     * in slot 1.
     */
    public void undo5(String fromPi,String backto)
    {
        for (int i=1;i<5;i++)
        {
            From5[i] = From5[i+1];
            backTo5[i] = backTo5[i+1];
        }
        From5[5]=fromPi;
        backTo5[5]=backto;
    }


    /**
     * Tints cards that relate to the card just moved from fromPi. With empty arguments get_no
     * gives -1 and every target stays "", so no cell matches and all tints are only cleared.
     */
    public void chk_follow(String fromPi, String fromCard)
    {
        String prevCard = "", nextCard="",n2="",n3="",n4="",n5="";
        if (hintOn == 0) return;
        String rightCard = get_card(get_nextPi(fromPi, "+",8,9));
        int fn = get_no(fromCard);
        // E.g. "h7" moved from a cell whose right neighbour is a gap highlights "h8". "h6" is
        // highlighted too, unless it already sits just left of the source.
        if (rightCard.equals("back") && fn < 13) nextCard = fromCard.substring(0,1) + (fn+1);
        if (fn > 2)
        {
            prevCard = fromCard.substring(0,1) + (fn-1);
            if (get_card(get_nextPi(fromPi, "-",8,9)).equals(prevCard)) prevCard = "";
        }
        else
        {
            // Moving a 2 highlights every 2, since any of them may go to a free column 1 slot.
            if (fn == 2)
            {
                n2 = "c2";
                n3 = "d2";
                n4 = "h2";
                n5 = "s2";
            }
        }
        for (int line=1;line<5;line++)
        {
            for (int Col=1;Col<14;Col++)
            {
                String card = get_card(get_pi(line, Col));
                ImageView v = findViewById(getResources().getIdentifier(get_pi(line, Col), "id", getPackageName()));
                if (v != null)
                {
                    v.clearColorFilter();
                    // 2s in columns 1 and 2 are left untinted.
                    if (card.equals(nextCard) || card.equals(prevCard) || (Col > 2 && (card.equals(n2) || card.equals(n3) || card.equals(n4) || card.equals(n5))))
                    v.setColorFilter(Color.rgb(244, 200, 80), PorterDuff.Mode.MULTIPLY);
                }
            }
        }
    }


    /**
     * Reshuffles the tail of each row only when no gap can be filled. If every row comes out
     * unchanged, it shows Done unless the game is won or a king still has a gap to its right in a
     * row whose last cell is filled.
     */
    public void reShuff()
    {
      //  check if can ReShuff
        for (int i=1;i<5;i++)
        {
            for (int j=13;j>=1;j--)
            {   String rw = get_card(get_pi(i,j));
                // Returns early when a gap is in column 1, where a 2 could go, or right of a card
                // below king, whose same-suit successor can fill it. Only gaps after kings or
                // after other gaps let the reshuffle go on.
                if (rw.equals("back") && j == 1) return;
                String rw1 = get_card(get_pi(i,j-1));
                if (rw.equals("back")  && (!rw1.equals("back") && get_no(rw1) < 13)) return;
            }
        }
        int LineCol[] = new int [5];    // column after the king in each line
        for (int i=1;i<5;i++)
        {
            // Level 1 keeps the row up to its leftmost king in columns 1..12, and level 2 up to
            // its rightmost. E.g. a king in column 5 leaves columns 6..13 to be shuffled. A row
            // with no such king is left alone.
            if (level == 1)
            {
                for (int j=1;j<=12;j++)
                {
                    int next = get_no(get_card(get_pi(i, j)));
                    if (next == 13)
                    {
                        LineCol[i] = j + 1;
                        break;
                    }
                }
            }
            else
            {
                for (int j=12;j>=1;j--)
                {
                    int next = get_no(get_card(get_pi(i, j)));
                    if (next == 13)
                    {
                        LineCol[i] = j + 1;
                        break;
                    }
                }
            }
        }
        boolean same = true;
        String s1 = "", s2;
        ArrayList al = new ArrayList();
        for (int i=1;i<5;i++)
        {
            if (LineCol[i] > 0)
            {
                s1 = "";
                al = new ArrayList();
                for (int j=LineCol[i];j<14;j++)
                {
                    String pi = get_pi(i,j);
                    al.add(get_card(pi));   // add to list
                    s1 += get_card(pi) + ".";
                }
                // A tail with no gap is left unshuffled and marked 0, so the Done check below
                // ignores it.
                if (al.indexOf("back") < 0)
                {
                    LineCol[i] = 0;

                }
                else
                {
                    Collections.shuffle(al);    // shuffle
                    s2 ="";
                    for (int j=LineCol[i];j<14;j++)
                    {
                        int index = j - LineCol[i];
                        one_card((String) al.get(index), get_pi(i, j));
                        s2 += al.get(index) + ".";
                    }
                    // same stays true only if every shuffled tail came out in its old order, or if
                    // no row was shuffled.
                    if (!s1.equals(s2)) same = false;
                }
            }
        }
        if (same)   // if all shuffle not change anything then go ahead
        {
            // A won board already shows the smiley, so Done is not shown.
            if (chk_finish())return;
            for (int i=1;i<5;i++)
            {
                if (LineCol[i] > 0)
                {
                    String endingLine = "line_" + i + "_13";    // ending line
                    // If a row's last cell holds a card but a king in that row has a gap to its
                    // right, the method returns without showing Done.
                    if (!get_card(endingLine).equals("back"))
                    {
                        for (int j=12;j>=1;j--)
                        {
                            if (get_no(get_card(get_pi(i,j))) == 13 && get_card(get_pi(i,j+1)).equals("back")) return;
                        }
                    }
                }
            }
            done.setVisibility(View.VISIBLE); // if all Kings on their lines or can't move , show Done
        }
    }



    /**
     * Starts a new game. It clears hints, dialogs, the undo history and the level, then deals a
     * freshly shuffled deck. On the first call of this activity instance it replaces the deal with
     * the saved board when one exists.
     */
    public void shuffle()
    {

        chk_follow("","");
        smiley.setVisibility(View.INVISIBLE);
        done.setVisibility(View.INVISIBLE);
        start = 1;
        totalAces = 0;
        for (int i=0;i<6;i++)
        {
            From5[i] = "";
            backTo5[i] = "";
        }
        From = "";
        backTo = "";
        ArrayList deck = new ArrayList();   // big ArrayList
        cards.clear();      // one deck
        level = 1;
        level_but.setBackgroundDrawable(getResources().getDrawable(R.drawable.level1));
        level_but.setTag("level1");

        for (String t : cardskind) {    // kind (s,h...)
            for (int n=1;n<14;n++) {    // 1,2..
                deck.add(t + n);
            }
        }

        Collections.shuffle(deck);  // shuffles the 52 cards
        // Placeholder so the deal indexes start at 1.
        cards.add("");
        for (int i=0;i<52;i++)  // insert to one deck only one [1..52]
        {

            cards.add((String) deck.get(i));
        }


        // Deals row by row: row i, column n gets cards[(i-1)*13+n], and each ace becomes a gap, so
        // every deal has four gaps.
        int j=1;
        for  (int i=1 ;i<5;i++)
        {
            for (int n=1;n<14;n++)
            {
                Pi = "line_" + i + "_" + add_zero(n);
                String card = cards.get(j);
                if (card.length() == 2 && card.substring(1, 2).equals("1"))
                    card = "back";
                one_card(card, Pi);

                j++;
            }
        }

        // Cell positions are measured later, after layout.
        getLimitY();
        // A nonzero saved cellWidth marks a saved game. Cells are restored in order, and a missing
        // cell stops the restore with the earlier cells already overwritten.
        if (firstInGame == 1)
        {
            firstInGame = 0;
            SharedPreferences settings = getApplicationContext().getSharedPreferences("fillSpace", MODE_PRIVATE);
            if (settings.getInt("cellWidth", 0) == 0) return;
            for (int i=1;i<5;i++)
            {
                for (int k=1;k<14;k++)
                {
                    String pi = "line_" + i + "_" + add_zero(k);
                    if (settings.getString(pi, null) == null) return;
                    one_card(settings.getString(pi, null), pi);
                }
            }
            for (int i=1;i<=5;i++)
            {
                backTo5[i] = settings.getString("backTo5_" + i, null);
                From5[i] = settings.getString("From5_" + i, null);
            }
            // These saved sizes last only until the runnables posted by getLimitY run and measure
            // again.
            cellWidth = settings.getInt("cellWidth", 0);
            cellHeight = settings.getInt("cellHeight", 0);
        }
        // Each one_card call during the deal runs chk_finish, which may have shown the smiley, so
        // it is hidden again.
        smiley.setVisibility(View.INVISIBLE);

    }


    /**
     * Writes the whole board, the five undo slots and the cell size under the "fillSpace"
     * preferences that shuffle reads back.
     */
    public void save_data()
    {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("fillSpace", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Old keys are dropped first so that only the current game is stored.
        settings.edit().clear().commit();
        for (int i=1;i<5;i++)
        {
            for (int j=1;j<14;j++)
            {
                String pi = "line_" + i + "_" + add_zero(j);
                editor.putString(pi, get_card(pi));
            }
        }
        for (int i=1;i<=5;i++){
            editor.putString("From5_" + i, From5[i]);
            editor.putString("backTo5_" + i, backTo5[i]);
        }
        editor.putInt("cellHeight", cellHeight);
        editor.putInt("cellWidth",cellWidth);
        editor.commit();
        editor.apply();
    }


    /**
     * Writes a card into a cell: the drawable named after the card becomes its image and the card
     * name its tag, which get_card reads back. A name with no view is ignored.
     */
    public void one_card(String card, String pi)
    {
        if (pi== null) return;
        int id = getResources().getIdentifier(pi,"id",getPackageName());
        if (id > 0)
        {
            ImageView im = findViewById(id);
            if (im!=null)
            {
                if (card == "s1" || card == "h1" || card == "d1" || card == "c1") card = "back"; // aces are shown as back
                im.setImageResource(getResources().getIdentifier("drawable/" + card, null, getPackageName()));
                im.setTag(card);
                im.setVisibility(View.VISIBLE);
                // Every placement checks for a win, so the smiley can show after any move or undo.
                chk_finish();

            }
        }
    }




    /**
     * Wins when every row holds 2 through king of one suit in columns 1..12 and a gap in column
     * 13; it then shows the smiley and returns true.
     */
    public Boolean chk_finish()
    {
        for (int i=1;i<5;i++)
        {
            if (!get_card(get_pi(i,13)).equals("back")) return false;
            String c1 = get_card("line_" + i + "_01").substring(0,1);
            for (int j=12;j>0;j--)
            {
                String c2 = get_card(get_pi(i,j));
                if (c2.equals("back")) return false;
                if (get_no(c2) != j + 1) return false;
                if (!c1.equals(c2.substring(0,1))) return false;
            }
        }
        smiley.setVisibility(View.VISIBLE);
        return true;
    }



    /**
     * The card in a cell is its view's tag; a name with no view gives "".
     */
    public String get_card(String pi)
    {
        ImageView view = findViewById(getResources().getIdentifier(pi,"id",getPackageName()));
        if (view != null) {
            return (String) view.getTag();
        }
        else return "";
    }



    /**
     * Reads the number after the suit letter, e.g. "h12" gives 12 and "s7" gives 7. "back", "" and
     * any name shorter than 2 or longer than 3 characters give -1.
     */
    private int get_no(String card)
    {
        String t;
        int len = card.length();
        // first digit is digit
        if (len > 1)
        {
            t = card.substring(1, 2);
            if (!TextUtils.isDigitsOnly(t)) return -1;
        }
        // second digit is digit or don't exist
        if (len == 3)
        {
            t = card.substring(2, 3);
            if (!TextUtils.isDigitsOnly(t)) return -1;
        }
        if (card.length() != 2 && card.length() != 3) return -1;
        t = card.substring(1, card.length());
        return Integer.parseInt(t);
    }



    /**
     * Shifts the number held in characters start..end of a name by one. With 8 and 9, "line_2_05"
     * with "-" gives "line_2_04" and with "+" gives "line_2_06". "line_2_01" with "-" gives "",
     * and names shorter than end also give "".
     */
    private String get_nextPi(String p,String op,int start,int end) {
        int next;
        if (p.length() >= end)
        {
            if (TextUtils.isDigitsOnly(p.substring(start-1,end))){
                if (op.equals("+")) next = Integer.parseInt(p.substring(start-1, end)) + 1;
                else next = Integer.parseInt(p.substring(start-1, end)) - 1;
                if (next > 0) return p.substring(0, start - 1) + add_zero(next) + p.substring(end,p.length());
            }
        }
        return "";

    }


    /**
     * Parses characters start to end-1 as a number, or returns -1. E.g. ("line_4_12", 5, 6) gives
     * 4.
     */
    private int get_number(String id, int start, int end)
    {
        String value;
        if (id.length() >= end) {
            value=id.substring(start,end);
            if (TextUtils.isDigitsOnly(value)) {
                return Integer.parseInt(value);
            }
        }
        return -1;
    }


    /**
     * Pads to two digits so cell names have a fixed width: 5 gives "05" and 12 gives "12".
     */
    private String  add_zero(int i){
        if (("" + i).length() == 1) return  "0" + i ; else return "" + i;
    }

    /**
     * A row or column of 0 gives "", so lookups past column 1 find no card.
     */
    private String get_pi(int line,int col){
        if (col == 0 || line == 0) return ""; else return  "line_" + line + "_" + add_zero(col);
    }




    /**
     * E.g. ("h6", "h7", 1, 0) gives 1, ("h6", "s7", 1, 0) gives 0, and ("h13", "h1", 1, 1) gives
     * 1. Callers here always pass kind 1 and aces 0.
     */
    private int rezef(String card1, String card2, int kind, int aces)
    {
        // check if card2 follows card1
        // kind = 1 if same kind
        // aces = 1 if an ace may follow a king

        if (card1 == "" || card2 == "") return 0;
        // same suit
        if ( ((kind == 1) & !card1.substring(0, 1).equals(card2.substring(0, 1))))
        {
            return 0;
        }
        // next number, or an ace after a king
        if (card1 == "" || !(get_no(card1) + 1 == get_no(card2) || (aces == 1 && get_no(card1)==13 && get_no(card2)==1)))
        {
            return 0;
        }
        return 1;

    }


    /**
     * Posts one runnable per row so that positions are read after layout. Rows 2..4 use column 1,
     * row 1 uses column 2, and all of them use line_1_02's size as the cell size.
     */
    private void getLimitY()
    {



        final int loc[] = new int[2];
        final ImageView img1 = findViewById(R.id.line_1_02);

        img1.post(new Runnable() {
            @Override
            public void run() {
                img1.getLocationOnScreen(loc);
                getLimitY2(1, loc[0], loc[1], img1.getHeight(), img1.getWidth());
            }
        });

        final ImageView img2 = findViewById(R.id.line_2_01);
        img2.post(new Runnable() {
            @Override
            public void run() {
                img2.getLocationOnScreen(loc);
                getLimitY2(2, loc[0], loc[1], img1.getHeight(), img1.getWidth());
            }
        });


        final ImageView img3 = findViewById(R.id.line_3_01);
        img3.post(new Runnable() {
            @Override
            public void run() {
                img3.getLocationOnScreen(loc);
                getLimitY2(3, loc[0], loc[1], img1.getHeight(), img1.getWidth());
            }
        });

        final ImageView img4 = findViewById(R.id.line_4_01);
        img4.post(new Runnable() {
            @Override
            public void run() {
                img4.getLocationOnScreen(loc);
                getLimitY2(4, loc[0], loc[1], img1.getHeight(), img1.getWidth());
            }
        });

        // Posted last, so it relies on running after the row 4 runnable has set X1. lineId 5 then
        // spreads the column grid from column 1 and column 2.
        img1.post(new Runnable() {
            @Override
            public void run() {
                img1.getLocationOnScreen(loc);
                getLimitY2(5, loc[0], loc[1], img1.getHeight(), img1.getWidth());
            }
        });

    }

    /**
     * Stores one measurement. Only lineIds 4 and 5 also update the column grid.
     */
    public void getLimitY2(int lineId,int x,int Y, int height,int width)
    {

        lineLimitY1[lineId] = Y;
        colX[lineId] = x;
        cellHeight = height;
        cellWidth = width;
        // E.g. X1=100 and X2=180 give diffX 80, so X[3]=260 and X[13]=1060.
        if (lineId == 5){
            X2  =x;
            diffX =  X2-X1;
            for (int i=1;i<14;i++){
                X[i] = X1+(i-1)*diffX;
            }
        }
        if (lineId == 4) X1 = x;
    }


    /**
     * Shifts the point up half a cell, then takes the last row whose band from half a cell above
     * to one cell below its top contains it. Row 1 has no upper bound, and 0 means no row. E.g.
     * height 100, tops 0/120/240/360 and dropY 300 give y=250, which is row 3.
     */
    public int get_line(int dropY, String event) {
        int y = dropY - (cellHeight / 2); // if card more then half bellow then H
        int ret = 0;
        if (y < (lineLimitY1[1] + cellHeight)) ret = 1;

        if (y < lineLimitY1[2] + cellHeight && y > lineLimitY1[2] - (cellHeight / 2)) ret =2;
        if (y < lineLimitY1[3] + cellHeight && y > lineLimitY1[3] - (cellHeight / 2)) ret =3;
        if (y < lineLimitY1[4] + cellHeight && y > lineLimitY1[4] - (cellHeight / 2)) ret =4;

        return ret;
    }





    public int get_col(int dropX, String event)
    {
        // Returns 1 near or left of the first column and 14 when no column matches.
        int x = dropX - (cellWidth / 2);
        // The first column whose band holds the point wins. E.g. X1=100, diffX 80 and width 70
        // give, for dropX 300, x=265, which is outside column 2's band (110..215) and inside
        // column 3's band (190..295), so 3.
        for( int i = 2; i < 14; i++)
        {
            if(x > X[i]-cellWidth && x < X[i]+cellWidth/2) return i;
        }
        if (x < X1 + cellWidth) return 1;
        return 14;
    }



    /**
     * Keeps the screen awake only while the activity is in front.
     */
    public void onResume()
    {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }



    /**
     * Saving here lets shuffle restore the game on the next start.
     */
    public void onPause()
    {

        super.onPause();
        save_data();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }



    public void onStop()
    {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    public void onDestroy()
    {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Without a call to super, Back leaves the activity open and only stops keeping the screen on.
     */
    public void onBackPressed()
    {

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return;
    }

}
