/*
 * Parses directory-style listing lines in two steps: setRawLine splits a header line on spaces and
 * semicolons into field names, then parseLine splits a data line the same way and matches each
 * value to the field name at the same position. Recognised names, compared ignoring case, fill the
 * file name, time and size; other columns are skipped. Repeated parseLine calls overwrite name and
 * size but keep appending to the time.
 */
package DorleLia;

import java.util.StringTokenizer;
import java.util.Vector;

class FileEntryInfo {
    private String[] tokens = null;
    private String rawLine = null;
    private boolean flagged = false;
    private long fileSize = 0L;
    private String fileTime = "";
    private String fileName = "";

    FileEntryInfo(String line) {
        this.setRawLine(line);
    }

    public String getRawLine() {
        return this.rawLine;
    }

    public void setRawLine(String line) {
        Vector tokenList = new Vector();
        StringTokenizer tokenizer = new StringTokenizer(line, " ;");

        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken().trim();
            tokenList.add(token);
        }

        // tokens holds the field names that parseLine maps by position; an empty header gives zero
        // fields, so parseLine then reads nothing.
        this.tokens = (String[]) tokenList.toArray(new String[0]);
        this.rawLine = line;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public long getFileSize() {
        return this.fileSize;
    }

    public String getFileTime() {
        return this.fileTime;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void parseLine(String line) {
        StringTokenizer tokenizer = new StringTokenizer(line, " ;");

        // Stops when either names or values run out, so surplus values are ignored and missing
        // ones leave defaults.
        for (int index = 0; index < this.tokens.length && tokenizer.hasMoreTokens(); ++index) {
            String value = tokenizer.nextToken();
            String field = this.tokens[index];
            if (field.equalsIgnoreCase("filename")) {
                this.fileName = value;
            } else if (field.equalsIgnoreCase("filetime")) {
                // Several filetime columns are joined with single spaces, e.g. values 2021-01-01
                // and 10:00 become "2021-01-01 10:00".
                if (this.fileTime.length() > 0) {
                    this.fileTime += " ";
                }

                this.fileTime += value;
            } else if (field.equalsIgnoreCase("filesize")) {
                // Long.parseLong throws NumberFormatException for a non-numeric size.
                this.fileSize = Long.parseLong(value);
            }
        }

    }
}
