package mira.fill;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void dealsFortyEightCardsAndFourGaps()
    {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Set<String> cards = new HashSet<>();
        int gaps = 0;
        for (int i = 1; i < 5; i++)
            for (int j = 1; j < 14; j++)
            {
                String card = (String) ((ImageView) a.findViewById(a.getResources().getIdentifier(
                        String.format("line_%d_%02d", i, j), "id", a.getPackageName()))).getTag();
                if (card.equals("back")) gaps++;
                else cards.add(card);
            }
        assertEquals(4, gaps);
        assertEquals(48, cards.size());
        for (String s : "s h c d".split(" "))
            for (int n = 2; n < 14; n++) cards.remove(s + n);
        assertEquals(0, cards.size());
    }
}
