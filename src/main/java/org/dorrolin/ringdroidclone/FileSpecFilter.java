/*
 * Builds a file filter from a user spec once, in the constructor, and then tests each file name
 * against what the spec produced. The constructor lowercases the spec, splits it, and sorts the
 * entries into extensions, compiled patterns and substrings; accept then applies only the kinds
 * that ended up non-empty. A kind with no entries stays null and is skipped, so a spec made only
 * of extensions checks neither patterns nor substrings.
 */
package org.dorrolin.ringdroidclone;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The spec is a comma or semicolon list. Entries starting with "." are extensions; entries
 * starting with "^" or containing "*" are regexes; anything else is a substring. A null or empty
 * spec accepts every file.
 */
public class FileSpecFilter implements FileFilter {

    /**
     * Stays null unless the spec had at least one entry of this kind; accept treats null as no
     * check.
     */
    private List extensions = null;
    private String[] nameFilters = null;
    private Pattern[] patternFilters = null;

    public FileSpecFilter(String extensions) {
        if (extensions == null || extensions.equals("")) {
            // 対象なし。通過させる
            return;
        }
        // Lowercasing here also lowercases the regex text, which is then matched against the
        // lowercased name.
        extensions = extensions.toLowerCase();

        // 含む文字列リストの策定
        String[] list = null;
        // A separator counts only after the first character, and comma wins; a list is never split
        // on both.
        if (extensions.indexOf(",") > 0) {
            list =  extensions.split(",");
        }
        else if (extensions.indexOf(";") > 0) {
            list = extensions.split(";");
        }
        else {
            // Once comma is chosen, semicolons stay inside entries, so ".mp3;.wav,.ogg" yields
            // ".mp3;.wav" and ".ogg".
            list = new String[]{extensions};
        }

        // 含む文字列を、拡張子、正規表現、含むだけ、に分別
        List<String>    extension = new ArrayList<String>();
        List<Pattern>   regular = new ArrayList<Pattern>();
        List<String>    contain = new ArrayList<String>();

        String  s = "";
        int i = 0;
        int pos = 0;
        for (i=0; i<list.length; i++) {
            // その１文字目を見て分岐させる
            s = list[i].trim();
            if (s.length() == 0) {
                // an empty entry, as between two separators, adds nothing
                continue;
            }
            String  prefix = s.substring(0, 1);
            // The reset matters because the "*" search runs only when the entry does not start
            // with "^"; such entries keep "*" as a plain regex quantifier.
            pos = -1;
            if (prefix.equals(".")) {
                // 拡張子
                extension.add(s);
            }
            else if (prefix.equals("^") || (pos = s.indexOf("*")) >= 0) {
                // 正規表現の開始
                // "*" の変換
                if (pos >= 0) {
                    // "*" becomes ".*", then ".." collapses to ".". So "song.*" stays "song.*",
                    // and "*.mp3" becomes ".*.mp3", whose dot before mp3 matches any character.
                    s = s.replaceAll("\\*", ".*").replaceAll("\\.\\.", ".");
                }
                try {
                    Pattern    p = Pattern.compile(s);
                    // Entries that fail to compile are dropped without notice.
                    regular.add(p);
                } catch (Exception e) {
                    // 正規表現の書式エラー。単に無視
                }
            }
            else {
                // 単なる文字が含むかどうか
                contain.add(s.toLowerCase());
            }
        }
        // ファイル名フィルタの実装保存
        if (extension.size() > 0) {
            // The list is kept as built, so contains() compares exact strings such as ".mp3".
            this.extensions = extension;
        }
        if (regular.size() > 0) {
            this.patternFilters = (Pattern[]) regular.toArray(new Pattern[0]);
        }
        if (contain.size() > 0) {
            this.nameFilters = (String[]) contain.toArray(new String[0]);
        }
    }

    @Override
    public boolean accept(File file) {
        // Checks apply in order and all must pass: any substring, then the extension, then any
        // regex. Both the name and the spec are lowercased.
        String name = file.getName();
        name = name.toLowerCase();

        // 含む文字列のいずれかを含むファイルのみを通過
        if (nameFilters != null) {
            // ファイル名に含む文字を判定
            boolean isMatched = false;
            for (int c=0; c<nameFilters.length; c++) {
                if (name.contains(nameFilters[c])) {
                    isMatched = true;
                    break;
                }
            }
            if (!isMatched) {
                return false;
            }
        }
        // 含むの文字列がいずれかセットされている場合は該当する
        // 拡張子のみ通過
        if (extensions != null) {
            // lastIndexOf takes the final dot, so "a.tar.gz" yields ".gz".
            int pos = name.lastIndexOf(".");
            // Names with no dot, and names whose only dot is first (e.g. ".mp3"), are rejected.
            if (pos <= 0) {
                return false;
            }
            // The extension keeps its dot, e.g. ".mp3", to match entries as written.
            String ext = name.substring(pos);
            if (!extensions.contains(ext)) {
                return false;
            }
        }
        // いずれかの正規表現が一致している場合を通過
        if (patternFilters != null) {
            for (int c=0; c<patternFilters.length; c++) {
                Matcher m = patternFilters[c].matcher(name);
                // find() matches anywhere in the name unless the pattern is anchored.
                if (m.find()) {
                    return true;
                }
            }
            // When patterns exist, a file that matches none of them is rejected even after passing
            // the earlier checks.
            return false;
        }
        // Reached when there are no patterns, including for a null or empty spec, where every file
        // passes.
        return true;
    }
}
