/*
 * Turns delimited text into a list of header names and a list of rows, each row a list of string
 * values, and can also build or edit such a table in memory and write it back out. parseData
 * clears both lists and walks the text character by character with quote handling. It can then
 * pick out a header row through verifyHeaders, and finally checks that every row, and the header
 * list if set, share one column count. addRow, addHeader and setValue change the same two lists;
 * setValue can only write columns that have a header, so headers must exist first. toTableString
 * serializes the lists, escaping values with encode, and decode is the public reverse of that
 * escaping.
 */
package com.zaldanix.clchat.helpers;

import java.util.ArrayList;

/** This class will take CSV data and parse it */
public class CSVParser 
{
    private static final String TAG = "CSVParser";

    /**
     * Header names in column order; empty until verifyHeaders, makeFirstRowHeaders or addHeader
     * fills it, and its size bounds the columns setValue may write.
     */
    private ArrayList<String> m_arrayHeaders                 = new ArrayList<String>();

    /**
     * One list per row, values in column order; once a header row is promoted it is removed from
     * here.
     */
    private ArrayList<ArrayList<String>> m_arrayData         = new ArrayList<ArrayList<String>>();
    
    public CSVParser() {}
    
    /**
     * No expected headers are passed, so verifyHeaders is not run and every line, including a
     * header line, ends up as a data row.
     */
    public boolean parseData(String strData)
    {
    	return parseData(strData, null, ',');
    }
    
    /**
     * Returns true only when something was parsed and all rows agree on their column count, and
     * also with the header count when headers were found. On a false result after parsing, the
     * parsed rows stay in the lists; on null or empty input the earlier contents are left
     * untouched.
     */
    public boolean parseData(String strData, String[] arrayExpectedHeaders, char a_separator)
    {
        boolean bRetVal      = true;
        int     nStartIndex  = 0;
        char    separator    = a_separator;
        
        if (strData != null && strData.length() != 0)
        {
            ArrayList<String> arrayRow = null;
            
            // Remove carriage returns feed, but keep line feeds    
            strData = strData.replace("\r\n", "\n");
            // This runs after the "\r\n" replacement; doing it first would turn each Windows line
            // break into "\n\n".
            strData = strData.replace("\r", "\n");
            
            m_arrayData.clear();
            m_arrayHeaders.clear();

            // Check first row to see if the separator is in the string
            String[] arrayLines = Utility.splitString(strData, "\n");
            if (arrayLines != null && arrayLines.length > 0)
            {
                // Only the first line decides the separator for the whole text: if it lacks the
                // requested separator but has a tab, tab is used, so "a\tb\n1\t2" parsed with ','
                // yields [a,b] and [1,2].
                if (arrayLines[0].indexOf(separator) < 0)
                {
                    // Header has no separator, so check to see if it has a tab
                    if (arrayLines[0].indexOf('\t') >= 0)
                    {
                        // Header contains a tab, so use that instead
                        separator = '\t';
                    }
                }
            }
            
            int     nLength    = strData.length();
            char    cCur       = '\0';
            // cPrev carries over between rows and starts as '\0', so a quote as the very first
            // character or right after a line break counts as the start of a field.
            char    cPrev      = '\0';
            // True while inside a quoted field, where separators and line breaks are kept as value
            // text; it is not reset per row, so a quoted value can span lines.
            boolean bEscaped   = false;
            boolean bPrevComma = false;
            // Each pass builds one row; the inner loop consumes characters up to and including an
            // unquoted line break.
            while (nStartIndex < nLength && nStartIndex >= 0)
            {
                arrayRow = new ArrayList<String>();
                
                String strVal          = "";

                bPrevComma = false;
                while (nStartIndex < nLength)
                {
                    cCur = strData.charAt(nStartIndex);
                    
                    // A quote is only special at the start of a field or inside a quoted field;
                    // anywhere else it falls through and is kept, so ab"c stays ab"c.
                    if (cCur == '"' && (cPrev == '\0' || cPrev == '\n' || cPrev == separator || bEscaped == true))
                    {
                        // A doubled quote adds one literal quote and skips its partner, so "a""b"
                        // gives a"b.
                        if (nStartIndex + 1 < nLength && strData.charAt(nStartIndex + 1) == '"')
                        {
                            strVal = strVal + "\"";
                            nStartIndex++;
                        }
                        else if (bEscaped == false)
                        {
                            bEscaped = true;
                        }
                        else if (bEscaped == true)
                        {
                            bEscaped = false;
                        }
                        bPrevComma = false;
                    }
                    else if (cCur == separator && bEscaped == false)
                    {
                        // E.g. x,"",y: the "" pair leaves strVal as a single quote, cleared here
                        // so the middle value is empty.
                        if (strVal.equalsIgnoreCase("\""))
                            strVal = "";
                        
                        arrayRow.add(strVal);
                        strVal = "";
                        // Marks that a separator was the last thing seen, so a row ending in a
                        // separator still gets its trailing empty value.
                        bPrevComma = true;
                    }
                    else
                    {
                        // An unquoted line break ends the row; cPrev is set here because the break
                        // skips the update at the loop end.
                        if (cCur == '\n' && bEscaped == false)
                        {
                            nStartIndex++;
                            cPrev = cCur;
                            break;
                        }
                        else
                        {
                            strVal = strVal + cCur;
                            bPrevComma = false;
                        }
                    }
                    
                    nStartIndex++;
                    cPrev = cCur;
                }
                
                // The final value is added if it has text or follows a separator: "a,b," gives
                // [a,b,""], while a blank line adds nothing and leaves the row empty.
                if (strVal.length() > 0 || bPrevComma == true)
                {
                    if (strVal.equalsIgnoreCase("\""))
                        strVal = "";
                    
                    arrayRow.add(strVal);
                }
                
                // Drop rows that only contain a single blank entry
                if (arrayRow.size() == 1 && Utility.isNullOrWhiteSpace(arrayRow.get(0)))
                    arrayRow.remove(0);
                
                // Empty rows, such as those from blank lines, are not stored.
                if (arrayRow.size() > 0)
                    m_arrayData.add(arrayRow);
            }
            
            // Header detection only happens when expected names are given; otherwise headers stay
            // empty after parsing.
            if (arrayExpectedHeaders != null)
                verifyHeaders(arrayExpectedHeaders);
            
            // A header line with no data rows still counts as success here.
            bRetVal = m_arrayData.size() > 0 || m_arrayHeaders.size() > 0;
            
            if (bRetVal == true)
            {
                // The column count is taken from the first data row and kept for the checks below;
                // -1 means there are no rows.
                int nNumExpectedCols = -1;
                
                // Remove any trailing blank CSV entries that might indicate another column even though not true
                for (ArrayList<String> arrayCol : m_arrayData)
                {
                    if (nNumExpectedCols == -1)
                        nNumExpectedCols = arrayCol.size();
                    
                    // A row exactly one longer than the first, ending in a blank value, loses that
                    // value: with 3 columns, "1,2,3," becomes [1,2,3]. The first row itself is
                    // never trimmed.
                    if (arrayCol.size() == nNumExpectedCols + 1 && Utility.isNullOrWhiteSpace(arrayCol.get(arrayCol.size() - 1)))
                        arrayCol.remove(arrayCol.size() - 1);
                }
                
                // Make sure all the rows have the same number of entries
                for (ArrayList<String> arrayCol : m_arrayData)
                {
                    if (nNumExpectedCols == -1)
                        nNumExpectedCols = arrayCol.size();
                    
                    // Any row of a different width fails the whole parse; the rows are left in
                    // place.
                    if (nNumExpectedCols != arrayCol.size())
                    {
                        Log.d(TAG, "parseData() failed, some columns do not have same number of columns (" + nNumExpectedCols + " vs " + arrayCol.size() + ")");
                        Log.d(TAG, "Row: " + Utility.arrayListToString(arrayCol, ","));
                        
                        bRetVal = false;
                        break;
                    }
                }

                // Header count must match the data width; this is checked only when there is at
                // least one data row.
                if (bRetVal == true && nNumExpectedCols >= 0 && m_arrayHeaders.size() > 0)
                {
                    if (nNumExpectedCols != m_arrayHeaders.size())
                    {
                        Log.d(TAG, "parseData() failed, some columns do not have same number of header columns (" + nNumExpectedCols + " vs " + m_arrayHeaders.size() + ")");
                        
                        bRetVal = false;
                    }
                }
            }
        }
        else
        {
            Log.d(TAG, "parseData() failed, no data available");
            bRetVal = false;
        }
        
        return bRetVal;
    }
    
    /**
     * Decides whether the first data row is a header row by comparing it, case-insensitively, with
     * the expected names; does nothing when headers already exist or there is no data.
     */
    public void verifyHeaders(String[] arrayExpectedHeaders)
    {
        if (m_arrayHeaders == null)
            m_arrayHeaders = new ArrayList<String>();
        
        if (m_arrayHeaders.size() > 0)
        {
            Log.d(TAG, "verifyHeaders() already has headers set, ignoring");
            return;
        }
        
        if (m_arrayData != null && m_arrayData.size() > 0)
        {
            if (arrayExpectedHeaders != null && arrayExpectedHeaders.length > 0)
            {
                ArrayList<String> arrayRow = m_arrayData.get(0);
                
                // If the first row contains any of the expected headers, treat it as the header row
                int nMatches = 0;
                // Each cell counts at most once, and one match is enough: with expected {Name,
                // Age}, a first row [name, city] becomes the header list as is, city included.
                for (String strData : arrayRow)
                {
                    for (String strHeader : arrayExpectedHeaders)
                    {
                        if (strData != null && strHeader != null)
                        {
                            if (strHeader.equalsIgnoreCase(strData) == true)
                            {
                                nMatches++;
                                break;
                            }
                        }
                    }
                }

                if (nMatches > 0)
                {
                    m_arrayData.remove(0);
                    m_arrayHeaders.addAll(arrayRow);
                }
                
                if (m_arrayHeaders.size() == 0)
                {
                    // If they did not include headers, use the expected ones when the column count matches
                    if (arrayExpectedHeaders.length == m_arrayData.get(0).size())
                    {
                        for (String strHeader : arrayExpectedHeaders)
                            m_arrayHeaders.add(strHeader);
                    }
                }
            }
        }
    }
    
    /**
     * Returns the position of the first header equal to strHeader ignoring case, or -1 for a null
     * or empty name, no headers, or no match.
     */
    public int indexOfHeader(String strHeader)
    {
        int nRetVal = -1;
        
        if (strHeader != null && strHeader.length() != 0 && m_arrayHeaders != null && m_arrayHeaders.size() > 0)
        {
            int nNumHeaders = m_arrayHeaders.size();
            
            for (int i = 0; i < nNumHeaders; i++)
            {
                String strExisting = m_arrayHeaders.get(i);
                
                if (strExisting != null)
                {
                    if (strExisting.equalsIgnoreCase(strHeader) == true)
                    {
                        nRetVal = i;
                        break;
                    }
                }
            }
        }
        
        return nRetVal;
    }
    
    /**
     * Returns the stored row list itself, so changes made by the caller change the parser's data;
     * null when nIndex is outside 0..size()-1.
     */
    public ArrayList<String> getRow(int nIndex)
    {
        ArrayList<String> arrayRetVal = null;
        
        if (m_arrayData != null && m_arrayData.size() > 0)
        {
            if (nIndex >= 0 && nIndex < m_arrayData.size())
            {
                arrayRetVal = m_arrayData.get(nIndex);
            }
        }
        
        return arrayRetVal;
    }
    
    /**
     * Counts data rows only; a promoted header row is not included.
     */
    public int size()
    {
        int nRetval = 0;
        
        if (m_arrayData == null)
        {
            nRetval = 0;
        }
        else
        {
            nRetval = m_arrayData.size();
        }
        
        return nRetval;
    }
    
    /**
     * Returns the live header list, not a copy.
     */
    public ArrayList<String> getHeaders()
    {
        return m_arrayHeaders;
    }
    
    /**
     * Moves the first data row into the header list; does nothing if headers exist or there are no
     * rows. parseData(String) never sets headers, so this is how its first line becomes the header
     * row.
     */
    public void makeFirstRowHeaders()
    {
        if (m_arrayHeaders == null)
            m_arrayHeaders = new ArrayList<String>();
        
        if (m_arrayData == null || m_arrayData.size() == 0)
            return;
        
        if (m_arrayHeaders.size() > 0)
            return;
        
        ArrayList<String> arrayRow = m_arrayData.get(0);
        
        m_arrayHeaders.addAll(arrayRow);
        m_arrayData.remove(0);
    }

    /**
     * Pads a row with empty strings up to the header count so set() at any header column is in
     * range; longer rows are left as they are.
     */
    private void verifyRowSize(int nRowIndex)
    {
        if (m_arrayHeaders == null)
            return;
        
        int nNumHeaders = m_arrayHeaders.size();
        ArrayList<String> arrayRow = getRow(nRowIndex);
        
        if (arrayRow != null)
        {
            while (arrayRow.size() < nNumHeaders)
                arrayRow.add("");
        }
    }
    
    /**
     * Appends an empty row and returns its index; the row is padded to the header width on the
     * first setValue.
     */
    public int addRow()
    {
        ArrayList<String> arrayRow = new ArrayList<String>();
        
        m_arrayData.add(arrayRow);
        
        return m_arrayData.size() - 1;
    }
    
    /**
     * Resolves the column by header name, ignoring case, then defers to the index overload; false
     * for a null or empty name, a negative row or an unknown header.
     */
    public boolean setValue(int nRowIndex, String strHeader, String strValue)
    {
        boolean bRetVal = false;
        
        if (strHeader != null && strHeader.length() != 0)
        {
            if (nRowIndex >= 0)
            {
                int nColIndex = indexOfHeader(strHeader);
                
                if (nColIndex >= 0)
                    bRetVal = setValue(nRowIndex, nColIndex, strValue);
            }
        }
        
        return bRetVal;
    }

    /**
     * The column must be below the header count, so with no headers nothing can be set. The row is
     * padded first so set() never goes past its end: after addRow on a table with 3 headers,
     * setValue(row, 2, "x") yields ["", "", "x"].
     */
    public boolean setValue(int nRowIndex, int nColIndex, String strValue)
    {
        boolean bRetVal = false;
        
        if (nRowIndex >= 0 && nRowIndex < size())
        {
            if (nColIndex >= 0 && nColIndex < m_arrayHeaders.size())
            {
                verifyRowSize(nRowIndex);
                
                ArrayList<String> arrayRow = getRow(nRowIndex);
                
                arrayRow.set(nColIndex, strValue);
                
                bRetVal = true;
            }
        }
        
        return bRetVal;
    }

    public String toTableString()
    {
        // Comma separator, CRLF line breaks and quoted values.
        return toTableString(",", "\r\n", true);
    }
    
    /**
     * Writes the header line, a newline, then the rows separated by newlines with none after the
     * last; with no headers the output starts with an empty line.
     */
    public String toTableString(String strSeparator, String strNewline, boolean bUseQuotes)
    {
        String strRetVal = "";
        
        StringBuilder strBuilder = new StringBuilder();
        
        // First add all the headers
        if (m_arrayHeaders != null)
        {
            for (String strHeader : m_arrayHeaders)
            {
                if (strBuilder.length() > 0)
                    strBuilder.append(strSeparator);
                
                // Headers are wrapped in quotes as they are, without passing through encode.
                if (bUseQuotes == true)
                    strBuilder.append("\"");
                
                strBuilder.append(strHeader);

                if (bUseQuotes == true)
                    strBuilder.append("\"");
            }
            
            // Rows longer than the header count are written in full; only shorter ones get padded
            // below.
            int nNumHeaderColumns = -1;
            
            if (m_arrayHeaders != null)
                nNumHeaderColumns = m_arrayHeaders.size();
            
            strBuilder.append(strNewline);
            int nRow = 0;
            for (ArrayList<String> arrayRow : m_arrayData)
            {
                if (nRow > 0)
                    strBuilder.append(strNewline);

                nRow++;
                
                int nCol = 0;
                
                for (String strCol : arrayRow)
                {
                    if (nCol > 0)
                        strBuilder.append(strSeparator);
                    
                    nCol++;

                    // Null or blank values get no quotes, so they come out empty: row [a, "", x"y]
                    // with quotes gives "a",,"x""y".
                    if (bUseQuotes == true && Utility.isNullOrWhiteSpace(strCol) == false)
                        strBuilder.append("\"");
                    
                    strBuilder.append(encode(strCol, bUseQuotes));

                    if (bUseQuotes == true && Utility.isNullOrWhiteSpace(strCol) == false)
                        strBuilder.append("\"");
                }
                
                // Pad short rows up to the header column count
                while (nCol < nNumHeaderColumns)
                {
                    strBuilder.append(strSeparator);
                    nCol++;
                }
            }
        }
        
        strRetVal = strBuilder.toString();
        
        return strRetVal;
    }

    private String encode(String strString)
    {
        return encode(strString, false);
    }
    
    /**
     * Null becomes empty. Without surrounding quotes, tabs and line breaks become the
     * two-character sequences \t and \n so a value stays on one line, with \r and \r\n first
     * folded into \n. Quotes are doubled in both modes.
     */
    private String encode(String strString, boolean bQuotesAvailable)
    {
        String strRetVal = "";
        
        if (strString == null)
        {
            strRetVal = "";
        }
        else
        {
            strRetVal = strString;
            
            if (bQuotesAvailable == false)
            {
                strRetVal = strRetVal.replace("\t", "\\t");
                strRetVal = strRetVal.replace("\r\n", "\n");
                strRetVal = strRetVal.replace("\r", "\n");
                strRetVal = strRetVal.replace("\n", "\\n");
            }
            
            strRetVal = strRetVal.replace("\"", "\"\"");
        }

        return strRetVal;
    }
    
    /**
     * Reverses encode for values written without quotes; parseData does not call it.
     */
    public static String decode(String strString)
    {
        return decode(strString, false);
    }
    
    /**
     * Null or empty input is returned unchanged. \t and \n sequences are restored only when
     * bQuotesAvailable is false, and doubled quotes are always collapsed. A \r that encode folded
     * into \n comes back as \n.
     */
    public static String decode(String strString, boolean bQuotesAvailable)
    {
        String strRetVal = strString;
        
        if (!Utility.isNullOrEmpty(strString) == true)
        {
            if (bQuotesAvailable == false)
            {
                strRetVal = strRetVal.replace("\\t", "\t");
                strRetVal = strRetVal.replace("\\n", "\n");
            }
            strRetVal = strRetVal.replace("\"\"", "\"");
        }

        return strRetVal;
    }
    
    /**
     * Adds a column with an empty value in every existing row.
     */
    public int addHeader(String strHeader)
    {
        return addHeader(strHeader, "");
    }

    /**
     * The duplicate check is case-sensitive, unlike indexOfHeader. Returns -1 for a duplicate;
     * otherwise appends the name and the default value to the end of every row and returns the new
     * column index.
     */
    public int addHeader(String strHeader, String strDefaultColumnValue)
    {
        int nRetVal = -1;
        
        if (!m_arrayHeaders.contains(strHeader))
        {
            m_arrayHeaders.add(strHeader);
            for (ArrayList<String> arrayRow : m_arrayData)
            {
                arrayRow.add(strDefaultColumnValue);
            }
            nRetVal =  m_arrayHeaders.size() - 1;
        }
        
        return nRetVal;
    }
}
