/*
 * Fills a grammar template read from the app's assets, replacing the contact and app-name
 * placeholder lines with caller-supplied lists. Also keeps an index-aligned table of Chinese digit
 * characters and their numeric values.
 */
package com.dallavo.remoter.sp.speech;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class GrammarBuilder {

    private Context context;

    public GrammarBuilder(Context context) {
        this.context = context;
    }

    public String buildGrammar(String contacts, String apps, String fileName) {
        BufferedReader bfReader = null;
        StringBuilder builder = new StringBuilder();
        String line = null;
        try {
            bfReader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), Charset.forName("UTF-8")));
            while ((line = bfReader.readLine()) != null) {
                if (line.contains("#CONTACT#")) {
                    // A placeholder line loses all its spaces and the "#CONTACT#;" marker, then
                    // gets the list and a closing ";", so "$c = #CONTACT#;" with "甲" becomes
                    // "$c=甲;".
                    line = line.replaceAll(" ", "").replaceAll("#CONTACT#;", "");
                    line += contacts;
                    line += ";\n";
                    builder.append(line);
                } else if (line.contains("#APPNAME#")) {
                    line = line.replaceAll(" ", "").replaceAll("#APPNAME#;", "");
                    line += apps;
                    line += ";\n";
                    builder.append(line);
                } else {
                    builder.append(line + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("error", "Template file " + fileName + " not found, Pls fix this bug!");
            // A missing or unreadable template gives null rather than a partial grammar; the
            // finally block still closes the reader.
            return null;
        } finally {
            if (bfReader != null) {
                try {
                    bfReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }


    public static final char[] chineseDigits = new char[] {'一', '二', '三', '四', '五', '六', '七', '八', '九', '零', '幺'};
    /**
     * Same index as chineseDigits: 零 maps to 0, and both 一 and 幺 map to 1.
     */
    public static final int[] digitValues = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 0, 1};
}
