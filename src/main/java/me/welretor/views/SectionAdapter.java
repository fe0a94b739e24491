/*
 * Builds one flat ArrayAdapter list that mixes String header rows with the items of a list, and
 * exposes those headers to a SectionIndexer fast-scroller. The constructor does all the work once.
 * It walks the items in order, adds a header whenever an item's upper-cased text changes, and
 * records the row position of each header. getView inflates a separator for header rows and passes
 * item rows to the subclass's getViewImpl.
 */
package me.welretor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.welretor.R;

public abstract class SectionAdapter<T> extends ArrayAdapter<Object> implements SectionIndexer {

    private List<T> listOriginal; //store original list
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;

    public SectionAdapter(Context context, List<T> listObjects) {
        super(context, 0);
        listOriginal = listObjects;
        String last = null;
        alphaIndexer = new HashMap<>();

        int size = listObjects.size();
        String ch;
        for (int i = 0; i < size; i++) {
            T object = listObjects.get(i);

            ch = getObjectText(object);
            ch = ch.toUpperCase(Locale.getDefault());
            // A header is added only when the text differs from the previous item, so the input
            // should already be grouped. For texts "a", "A", "b" the rows become "A", a, A, "B",
            // b, with "A" at row 0 and "B" at row 3. The key is the item's whole upper-cased text,
            // not its first letter. If a text comes back later, it gets a second header and its
            // map entry moves to the later row.
            if (last == null || last.compareToIgnoreCase(ch) != 0) {
                // The section starts at its header row's position in this adapter.
                alphaIndexer.put(ch, getCount());
                add(ch);
                last = ch;
            }
            add(object);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        // Sections are sorted alphabetically whatever the list order is, and getPositionForSection
        // maps each sorted index back to its recorded row.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    protected String getObjectText(T object){
        return object.toString();
    }

    public List<T> getListOriginal() {
        return listOriginal;
    }

    public int getPositionForSection(int section) {
        return alphaIndexer.get(sections[section]);
    }

    public int getSectionForPosition(int position) {
        return 1;
    }

    public Object[] getSections() {
        return sections;
    }

    public int getViewTypeCount() {
        return 2;
    }

    public int getItemViewType(int position) {
        Object object = getItem(position);
        // Rows added as Strings in the constructor count as headers (type 0), and every other row
        // counts as an item (type 1).
        return object instanceof String ? 0 : 1;
    }

    /**
     * Uses the position as the item ID.
     *
     * @return item ID
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object object = getItem(position);
        View view;
        if (object instanceof String) {
            view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_section_separator, null);
            TextView textView = (TextView) view.findViewById(R.id.list_section_separator_text);
            textView.setText(object.toString());
        } else {
            // Non-String rows were added as T in the constructor, which is what lets this
            // unchecked cast hold.
            view = getViewImpl((T) object, position, convertView);
        }
        return view;
    }

    protected abstract View getViewImpl(T object, int position, View convertView);
}
