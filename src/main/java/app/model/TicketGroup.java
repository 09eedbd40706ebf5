/*
 * Groups the tickets entered for one drawing and scores them against finished draws in
 * DrawingManager's list. It keeps the live list of tickets, a list of removed tickets that callers
 * read and clear, and an optional selected ticket that the selection and removal methods share.
 * Each ticket covers as many consecutive draws as its multiplier, starting at the parent's draw.
 * The group's serial is the parent drawing's position.
 */
package app.model;

import com.dorvaren.yonkinlib.DrawDate;
import com.dorvaren.yonkinlib.Drawing;
import com.dorvaren.yonkinlib.DrawingManager;
import com.dorvaren.yonkinlib.KeyedItem;
import com.dorvaren.yonkinlib.Ticket;

import java.util.ArrayList;
import java.util.List;

public class TicketGroup extends KeyedItem {

    public final Drawing	parent;
    /**
     * Null until a selection method sets it; removeSelected requires it to be set.
     */
    private Ticket				selected = null;
    private final ArrayList<Ticket>	items = new ArrayList<>();
    /**
     * Holds tickets taken out of items until clearRemoved empties it.
     */
    private final ArrayList<Ticket>	removed = new ArrayList<>();

    public TicketGroup(Drawing d) {

        super();
        parent = d;
    }

    /**
     * An empty group counts as complete. Otherwise the result is true only if every ticket reports
     * allComplete, and checking stops at the first that does not.
     */
    public final boolean allComplete() {

        final int itemCount = items.size();

        if (itemCount == 0) return true;

        boolean ok = false;
        for (final Ticket eachItem : items) {
            ok = eachItem.allComplete();
            if (!ok) break;
        }
        return ok;
    }

    /**
     * Scans from the last ticket backwards and returns true at the first one with an open line; an
     * empty group gives false.
     */
    public final boolean hasPendingItem() {

        final int count = items.size();

        int index = count - 1;
        while (index != -1) {
            if (items.get(index).hasOpenLine()) return true;
            --index;
        }
        return false;
    }

    /**
     * Rescores each ticket and sums their currentScore values. A ticket with multiplier 3 on a
     * parent at list index 5 covers indexes 5 to 7, clamped to the end of the list, and scoring
     * stops early at the first unfinished draw.
     */
    public final int countMatches() {

        int found = 0;

        final List<Drawing> allDraws = DrawingManager.drawings;
        final int drawIndex = allDraws.indexOf(parent);

        for (final Ticket eachTicket : items) {

            int lastIndex = eachTicket.getMultiplier() + drawIndex - 1;
            if (lastIndex >= allDraws.size()) lastIndex = allDraws.size() - 1;

            // Cleared first so results from an earlier count don't carry over. Positions passed to
            // scoreAgainst start at 1.
            eachTicket.scores.clear();
            // check the ticket against each finished draw it covers, stopping at the first unfinished one
            int position = 1;
            for (int i = drawIndex; i <= lastIndex; i++, position++) {
                final Drawing draw = allDraws.get(i);
                if (!draw.isFinished()) break;
                eachTicket.scoreAgainst(draw, position);
            }
            found = found + eachTicket.currentScore;
        }
        return found;
    }

    /**
     * Returns the index the ticket had. A serial that is not present leaves index equal to size,
     * and items.get then throws IndexOutOfBoundsException.
     */
    public final int removeItem(int serial) {

        int index = 0;
        while (index < items.size()) {
            if (items.get(index).getSerial() == serial) break;
            ++index;
        }
        removed.add(items.get(index));
        items.remove(index);
        return index;
    }

    public final void removeSelected() {

        // selected must be set and present in items. New tickets are dropped without being
        // recorded, and the selection is cleared afterwards.
        if (! selected.isNew()) {
            removed.add(selected);
        }
        items.remove(items.indexOf(selected));
        selected = null;
    }

    /**
     * Sums getRowCount over all tickets; an empty group gives 0.
     */
    public final int getTotalOfItems() {
        int count = this.size();

        int total = 0;
        if (count > 0) {
            for (Ticket ticket : this.items) {
                total += ticket.getRowCount();
            }
        }
        return total;
    }

    /**
     * For each ticket, multiplies its updatePending result by the number of consecutive finished
     * draws from the parent's draw, up to its multiplier. Example: position 4 starts at list index
     * 3; with multiplier 3, two finished draws and then an unfinished one give draws = 2, so a
     * ticket returning 5 adds 10.
     */
    public final int countMatchingNumbers() {

        int count = 0;
        final int drawCount = DrawingManager.getDrawingCount();

        for (final Ticket eachTicket : items) {

            final int lineCount = eachTicket.updatePending();
            // getPosition is treated as 1-based here, whereas countMatches finds the parent with
            // indexOf.
            int currentDraw = parent.getPosition() - 1;
            final int multiplier = eachTicket.getMultiplier();
            int draws = 0;

            for (int i = 1; i <= multiplier && currentDraw < drawCount; i++, currentDraw++) {

                if (DrawingManager.drawings.get(currentDraw).isFinished()) {
                    draws ++;
                } else break;
            }
            count = count + (draws * lineCount);
        }
        return count;
    }

    /**
     * Selects the first ticket only if nothing is selected; an empty group with no selection
     * returns null.
     */
    public final Ticket getSelectedOrFirst() {

        if (selected == null && items.size() > 0) {
            selected = items.get(0);
        }
        return selected;
    }

    /**
     * When no serial matches, the loop leaves ticket at the last element, and the check after the
     * loop turns that into null.
     */
    public final Ticket findById(int serial) {

        Ticket ticket = null;
        for (final Ticket eachTicket : items) {
            ticket = eachTicket;
            if (eachTicket.getSerial() == serial) break;
        }
        if (ticket != null && ticket.getSerial() != serial) ticket = null;
        return ticket;
    }

    public final Ticket findByKey(int key) {

        final int count = items.size();
        if (count == 0) return null;
        Ticket found = null;

        for (final Ticket eachTicket  : items) {
            if (eachTicket.getKey() == key) {
                found = eachTicket;
                break;
            }
        }
        return found != null && found.getKey() == key ? found : null;
    }

    public final Ticket selectFirst() {
        if (items.size() == 0) { return null; }
        else {
            selected = items.get(0);
            return selected;
        }
    }

    public final Ticket selectIndex(final int n) {

        if (n == items.size()) return selected;

        selected = items.get(n);
        selected.setLevel(1);
        selected.selectLine(0);
        return selected;
    }

    public final int size() { return items.size(); }

    /**
     * The serial comes from the parent drawing's position, not from KeyedItem's own value.
     */
    @Override
    public int getSerial() { return parent.getPosition(); }

    /**
     * Appends n new tickets; n of zero or less adds nothing.
     */
    public final void addNew(int n) {

        for (int i = 0; i < n; i++) {
            items.add(new Ticket());
        }
    }

    public final void add(Ticket item) { items.add(item); }

    public final DrawDate getDrawDate() {
        return parent.getDateCopy();
    }

    /**
     * Returns the field itself, so changes the caller makes affect this group.
     */
    public final ArrayList<Ticket> getRemoved() {
        return this.removed;
    }

    public final Ticket get(final int index) {
        return this.items.get(index);
    }

    public final ArrayList<Ticket> getItems() {
        return this.items;
    }

    /**
     * Goes through getDrawDate, which takes the parent's date via getDateCopy.
     */
    public final int getDrawNumber() {
        return this.getDrawDate().getDayNumber();
    }

    public final void clearRemoved() {
        this.removed.clear();
    }
}
