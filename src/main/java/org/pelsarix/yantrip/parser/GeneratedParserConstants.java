package org.pelsarix.yantrip.parser;

/**
 * Token literal values and constants.
 */
interface GeneratedParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int LANG = 6;
  /** RegularExpression Id. */
  int SINGLE_CHAR = 7;
  /** RegularExpression Id. */
  int DIGIT = 8;
  /** RegularExpression Id. */
  int ANONYM = 9;
  /** RegularExpression Id. */
  int IRI = 10;
  /** RegularExpression Id. */
  int IRI_VALUE = 11;
  /** RegularExpression Id. */
  int TYPE = 12;
  /** RegularExpression Id. */
  int COMMENT = 14;
  /** RegularExpression Id. */
  int STRING = 16;
  /** RegularExpression Id. */
  int LITERAL_CHAR = 17;

  /** Lexical state. */
  int DEFAULT = 0;
  /** Lexical state. */
  int IN_SINGLE_LINE_COMMENT = 1;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\r\"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\f\"",
    "<LANG>",
    "<SINGLE_CHAR>",
    "<DIGIT>",
    "<ANONYM>",
    "<IRI>",
    "<IRI_VALUE>",
    "<TYPE>",
    "\"#\"",
    "<COMMENT>",
    "<token of kind 15>",
    "<STRING>",
    "<LITERAL_CHAR>",
    "\".\"",
  };

}
