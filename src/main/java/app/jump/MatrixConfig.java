/*
 * Builds two numeric matrices from an embedded JSON configuration whose hlw and olw fields hold
 * Base64 text. Each decoded field is a brace-nested list of comma-separated numbers. hlw becomes a
 * rows-by-columns array and olw a single-row array, and both are left in public fields for other
 * code to read after construction.
 */
package app.jump;

import java.util.Base64;
import java.util.regex.Pattern;

public final class MatrixConfig {

  /**
   * Its row count comes from the number of row groups, and its column count comes from the first
   * row only.
   */
  public double[][] hlwMatrix = null;
  /**
   * Always one row, holding every olw value in order.
   */
  public double[][] olwMatrix = null;

  public MatrixConfig() {
    final String json =
            "{\"version\":4,\"hlw\":\"e3stOC45Mjg1NzUzNjIyOTQ5MDIsMi40MTk3NDUxMDU5ODg3NDc0LC0xMC43MDczNzI4NzAxMTE0NSwtMjcuMjQwNDU4MjA0NjY5MzEsMy4xNzY2MjM0OTMzMTE1MywtMS4wMTEzODA5NDk3MjQwMjM2LDIuNzM4NTQ3ODczNzg2NDYxNSwyLjMzNjE0Mjk3Njk4MzA2NTMsLTAuNDE3NTQ3Nzk0MjE5MDk0NjYsLTIuODEzNDQzNjI0MjExNDUwNCw0Ljg0MzE0NzE4NDE3Mjk5MSwtNC4xNjU3NTcwMTMxNTExNiw3Ljc3NDMyMjU4OTcyMzE0NjUsLTAuNTU0Mzg0NDYyMzUyNTQ0NiwtNi4yOTMxOTg5MzU4MDU1NzEsMy41NDU3NDMzOTQ4NjQxOTQsMS40MTc1NDIxODA3MDczMTQzLC0wLjExODc0ODgxNTQ1MzI3NzU1LC00LjM2NjU5OTA2MzAxMTE0NTUsMy41NzU0NjI3Nzg0MDM3Njg1LDIuNDExMTcyMzk5ODM2MzE1LC01LjE3MDg5MjAzMDU2NTQ4Nyw5LjQzNDk3NjYyMjc2MDAwNiw4LjQxOTE1MDkwNjMxMzEwMyw4LjczMjg3Mjg4MjI4Mjc5NSwtMS4wMjYwNTQ3OTQ5NjE4OTg2LC0zLjY1MTgzMzYyMTE2MzQ3NCw5LjcxNTM5MTYwODkzNTgyOCw0LjY0NjA1NTg1MDE4MzU5NSwtNi40NTMwMDM2MTA4NzYwNjYsLTIuNTUwNzAwNTQ4MzUxMzEyMywwLjQxODg0MDM1NjM3Njc1MzksMi4yNDQ2NjI5OTQxNzgwNzgsOS42MTk0MDM4NDY0MzY4MzksLTIuMzk1NTQyNDczNjM1MTQ1LC0xMC4yNTkyMjQwNjEzNzI2OTUsMy44MzI3NjI5OTcyOTM3NzI3LDIuNTY5NTE2NDAzMzQ5MjMwNiwtNC4yMzA3OTcyMTUzMjAwMzMsMC4zNDgxMzIzMTU1OTMzMzUxLDE0LjkzMzYzNzY4Nzk0OTI0MiwwLjE2NjAzOTU3MDUxMTkzNjksMTAuMDYzNTExMTI3NjQ5MTE4LC0wLjc3MzU1MTQwOTI5MTU3NDUsLTUuMDk5OTM2OTcwNzI4NjUsLTMuNzM1MDIyMzk0NDA0ODA2LC0zLjQ1MjI4Mzg3OTY2NjU4MTMsLTQuMDIxNzkyMzc3NDgzNTU4LDkuODMwNDU2NjgwMjg4MzUyLDUuNzg1MzQ2ODcwNDQ1OTUsMy4wMTY5NTMwMjI0MjMyOTgsOC4zNTQwNzE4MDA3OTIzMzEsMy4yNzExNzU1MjM0MDQ5NDczLDYuMzMzOTg5NDA2MDg0OTk2LC02Ljc5Mzg2MjQ4ODk5MTIxNyw0LjU3NTQ5MDg3NDk0NjUzOSwtMS4yOTQyMjAzNDAyNTE2MTczLC0yLjU3NTY4Nzg4MzE3MTgyNiwtNC4wOTg2NDM1MzI0MzM3NzM2LDUuNzUzODUzNzY2MDE2ODM4LC04LjQ1MDkxNjc5NjAzODkzNCwtMC4yNzU5NjM2MjAzMTc1NjgxLDQuMTI3MDYxMTM4MTM5NzU1LC0zLjQzNDA5MDMzMjEwODU5LDIuMTc4NzU0MTE0Nzk1NzY2MywzLjQ2Mjk3MDAyMDQwOTkyOX0sey05Ljg0NjQ5NDQ4NDE5NDY3NywtOS4xNDgwNDM0MzczNDkwNzksMy4xNjMwMzI0NTgwNTk1NDU3LDE3Ljk0NDUxMDMxNDc4NzkyLC00LjcyOTI0MzI2ODY0MTU1MSwwLjM1Mjg3OTA1NTUzNDU1NTk1LC0wLjgzNzM5MzEwOTQ4MTMyMTYsMi4yMTAzNjg4Mjc1ODA1MDUzLC0wLjk2MTQ5OTg5MzQ1MDc3MjgsLTAuNDYyODgxMTQzNDY3NzA5NjQsMy42NTg3NjM4OTI5OTA2NTg3LDMuMDY2NTY1OTg2MjQzMzQ5LDMuMzQ0NzkzMzg0ODU3NzExLC0wLjMxNzIyMTUxOTgzODI3NjQsLTAuMzA2MDAzNTE1Mzc0NTIwNSwtMC44MzAyOTk5Mjk2MjkzNDczLC01Ljk2Mjg0NTYxNjM2ODQ3MywyLjAyMTIyMTIzMzY2NTEwMDMsLTEuMDczMzU0OTU0MTQxNDk5NywtMS4yMTQxMTQzMjEyOTc2MTIyLDQuMzYwMzU3NDc4NjI3ODk0LDQuODQ0NDMyNzM3MDkyNjQxLDEuNTQ1NTMzMTY0MzY0MDU5NSwtMC45MjIwNTM5NjE4MTI0OTg5LC0yLjMzMzc1NjMxOTk1NzkyMDMsMi4wOTE0NjQ3NTk1NDUwNDkzLDcuNTgwNTQ0NDcxNzk5ODk1LDAuNjgxNTQ3MTM2OTU0NjA1LC0wLjMxMzQxMDk1Mjg5NTExNDY3LDAuMTc0NTc4NTQzMjE2NjUzMDMsLTEuMzc5OTgwMzk5MjQ4MjM3MSwtMC4xMzkwMjY3MjE5OTA2OTY2NiwtMS45MTY3NTgwNzgwNTAyNTI3LC03LjgwNTYwNzA5NzgyNTg1NSwxLjkwODcwNjg1NjA2NzUxNzMsMC43OTk3Mzg0OTU3MDEyMzg2LDAuODM4NDgzMzcwNzM3OTQyNSwtMC4wMDk2MTU1Nzg2Nzk5NjA4MTUsLTMuNjE3MDgwNzYyMjA4MjA4LC02Ljk5NzY1MzI3Njg5OTI5MSwtMTEuMTU0MDI4MDU3MjgyMzY2LDYuNTYxMzMxNzY5OTcyOTY5LDMuNTc2NzU5NDk1NDA4MTM1NCwtMC4yNDc5OTI1MDcwODAxMDg5OCw1LjEzOTU5ODAxODY4OTg1MzYsNy43OTMyMzQxODIwODQ3Myw1LjIzMjc1MDU1MzIwMDM1NSwtNy4zMDE5ODQxNjgzMDg4NzgsLTEuNzM3NDQ4MTU0OTMxMjQ5MywtNi44NTA3Mzc1NjEzMzU3MDIsMy4xNDM5NzE0ODE0MjE0MzUyLC0yLjMzNDI4NTg3Mzc0MzY2MjcsLTEuNDU5NTM5NzY5NzQyMjcsMS4wMTk2MDYyOTU1Mzk2NzgsLTcuMTk4MDQxOTU5MjA4MDY4LC0xLjY4NTUyNDI2OTkwNTE2NTgsNC4yNjMwMjI4MDE5ODkwMzUsNS4wNzM5MzkxODY1NTIwMTcsLTEuMTYzNzM2ODUwMzkwNDk1LC00LjIzNTc3NzgzMTIxMjU2NSwtMS4zOTEyNjMyODI5MzM1MTU5LC0yLjEwNDUxMjI5OTk2MDg3MiwzLjk3MTk4NTg0MDI4NzAzMDcsLTAuMTIyNzA1Nzg2Nzk1MDU4NiwtMC43MzEyMTU5NzQ5NTc5MzcyLDIuNTY1NDExODg4MzQ0MDk3fX0=\",\"olw\":\"e3syOS40NjYzOTg3NTI2MDcxODcsLTI4LjkzMTIxOTY0ODUyODY5NiwxMC45MTU3NjU0NDEzNDg3MDZ9fQ==\"}";

    // All backslash characters are removed before parsing, so the text handed to JsonObject
    // contains none.
    final JsonObject config = new JsonObject(json.replace("\\", ""));
    String hlw = config.getString("hlw");
    String olw = config.getString("olw");
    config.getInt("version");

    // Convert HLW
    String matrixJson = new String(Base64.getDecoder().decode(hlw));
    // Stripping the outer double braces leaves rows separated by "},{"; for example
    // "{{1,2},{3,4}}" becomes "1,2},{3,4", which splits into the rows "1,2" and "3,4".
    matrixJson = matrixJson.replace("{{", "").replace("}}", "");
    // Pattern.quote is needed because split takes a regular expression and braces are regex
    // syntax; text without "},{" yields a single row.
    String[] rowStrings = matrixJson.split(Pattern.quote("},{"));
    for (int rowIdx = 0; rowIdx < rowStrings.length; rowIdx++) {
      String[] columnStrings = rowStrings[rowIdx].split(Pattern.quote(","));
      for (int columnIdx = 0; columnIdx < columnStrings.length; columnIdx++) {
        // The array is allocated on the first value, using the first row's column count for every
        // row. A later row with more values throws ArrayIndexOutOfBoundsException, and one with
        // fewer values leaves trailing zeros.
        if (hlwMatrix == null) {
          hlwMatrix = new double[rowStrings.length][columnStrings.length];
        }
        // Double.valueOf throws NumberFormatException for any cell that is not a number, which
        // aborts the constructor.
        double value = Double.valueOf(columnStrings[columnIdx]);
        hlwMatrix[rowIdx][columnIdx] = value;
      }
    }

    // Convert OLW
    matrixJson = new String(Base64.getDecoder().decode(olw));
    matrixJson = matrixJson.replace("{{", "").replace("}}", "");
    // The olw text is treated as a single row, so it is split only on commas; for example
    // "{{7,8,9}}" gives a 1x3 array.
    String[] columnStrings = matrixJson.split(Pattern.quote(","));
    for (int columnIdx = 0; columnIdx < columnStrings.length; columnIdx++) {
      if (olwMatrix == null) {
        olwMatrix = new double[1][columnStrings.length];
      }
      double value = Double.valueOf(columnStrings[columnIdx]);
      olwMatrix[0][columnIdx] = value;
    }
  }

}
