/*
 * Stand-in for the PDFTron SDK (com.pdftron), which is not served: a PDF renderer is not rebuilt.
 * Documents are read with Apache PDFBox (page count, page sizes, page text); pages are not drawn.
 * Only the members the app calls are here, the obfuscated ones under the names the app calls.
 */
package com.pdftron.pdf.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pdftron.pdf.PDFViewCtrl;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text search in the viewer's document: each search moves the viewer to the next page with a
 * match, and the overlay tells which match it shows.
 */
public class FindTextOverlay extends TextView {

    private PDFViewCtrl viewCtrl;
    private String query = "";
    private boolean matchCase;
    private boolean wholeWord;
    private List<Integer> matchPages;
    private int match = -1;

    public FindTextOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPdfViewCtrl(PDFViewCtrl viewCtrl) {
        this.viewCtrl = viewCtrl;
    }

    public void setSearchQuery(String query) {
        if (!this.query.equals(query)) {
            this.query = query;
            matchPages = null;
        }
    }

    public void setSearchMatchCase(boolean matchCase) {
        this.matchCase = matchCase;
    }

    public void setSearchWholeWord(boolean wholeWord) {
        this.wholeWord = wholeWord;
    }

    /**
     * Finds the next match of the query and shows its page.
     */
    public void b(String query) {
        setSearchQuery(query);
        if (matchPages == null) {
            matchPages = findMatches();
            match = -1;
        }
        if (matchPages.isEmpty()) {
            setText("No matches for \"" + query + "\"");
            return;
        }
        match = (match + 1) % matchPages.size();
        viewCtrl.setCurrentPage(matchPages.get(match));
        setText("Match " + (match + 1) + " of " + matchPages.size() + " on page " + matchPages.get(match));
    }

    /**
     * Starts the search again with the current options.
     */
    public void d() {
        matchPages = null;
        if (!query.isEmpty()) {
            b(query);
        }
    }

    /**
     * Ends the search.
     */
    public void g() {
        query = "";
        matchPages = null;
        setText("");
    }

    private List<Integer> findMatches() {
        List<Integer> pages = new ArrayList<>();
        if (viewCtrl == null || viewCtrl.getDoc() == null || query.isEmpty()) {
            return pages;
        }
        String word = wholeWord ? "\\b" : "";
        Pattern pattern = Pattern.compile(word + Pattern.quote(query) + word,
                matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        for (int page = 1; page <= viewCtrl.getDoc().getPageCount(); page++) {
            Matcher matcher = pattern.matcher(viewCtrl.getDoc().getPageText(page));
            while (matcher.find()) {
                pages.add(page);
            }
        }
        return pages;
    }
}
