/*
 * Splits a character stream into tokens for the parser by running state machines written out as
 * switch statements. getNextToken reads characters from SimpleCharStream, picks the scanner for
 * the current lexical state, and keeps the longest accepted match, taking the lowest kind number
 * when several states accept the same text. In the DEFAULT state, '#' and '.' are handled directly
 * and all other input goes through the 166-state machine in jjMoveNfa_0. '#' switches to the
 * second state, whose three-state machine in jjMoveNfa_1 gathers characters up to a line break.
 * Scanners report through the shared fields jjmatchedKind and jjmatchedPos, and the jjtoToken,
 * jjtoSkip and jjtoMore bit sets decide whether a match is returned, dropped or extended.
 */
package org.pelsarix.yantrip.parser;

/** Token Manager. */
class GeneratedParserTokenManager implements GeneratedParserConstants
{

  /** Debug output. */
  public  java.io.PrintStream debugStream = System.out;
  /** Set debug output. */
  public  void setDebugStream(java.io.PrintStream ds) { debugStream = ds; }
/**
 * Every position falls to the default branch, so this returns -1 for any pos and active0; no
 * literal prefix passes a start state to the state machine.
 */
private final int jjStopStringLiteralDfa_0(int pos, long active0)
{
   switch (pos)
   {
      default :
         return -1;
   }
}
private final int jjStartNfa_0(int pos, long active0)
{
   return jjMoveNfa_0(jjStopStringLiteralDfa_0(pos, active0), pos + 1);
}
/**
 * Records an accept of the given kind ending at pos and returns pos + 1, the count of characters
 * consumed, which getNextToken uses as curPos when deciding how much to push back.
 */
private int jjStopAtPos(int pos, int kind)
{
   jjmatchedKind = kind;
   jjmatchedPos = pos;
   return pos + 1;
}
/**
 * Entry for the DEFAULT state, with curChar already holding the token's first character. Codes 35
 * and 46 ('#' and '.') are one-character tokens of kinds 13 and 18 and never reach the state
 * machine. Any other character starts it in state 0 at position 0.
 */
private int jjMoveStringLiteralDfa0_0()
{
   switch(curChar)
   {
      case 35:
         return jjStopAtPos(0, 13);
      case 46:
         return jjStopAtPos(0, 18);
      default :
         return jjMoveNfa_0(0, 0);
   }
}
/**
 * Bit set for characters at or above 128, indexed by the character's low byte: word (c & 0xff) >>
 * 6, bit c & 63. Only states 9 and 13 consult it.
 */
static final long[] jjbitVec0 = {
   0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL
};
/**
 * Simulates the DEFAULT state machine from startState with curChar at position curPos. Each round
 * tests the current character against every live state, collects successor states in the other
 * half of jjstateSet, and notes the lowest accepting kind reached. The loop ends when no states
 * survive or input runs out. It returns one past the last position examined, and
 * jjmatchedKind/jjmatchedPos are left holding the longest accepted match.
 */
private int jjMoveNfa_0(int startState, int curPos)
{
   int startsAt = 0;
   // In the first round successors are written from index 166 while the current set sits at index
   // 0; the two halves swap every round.
   jjnewStateCnt = 166;
   int i = 1;
   jjstateSet[0] = startState;
   // 0x7fffffff means no accept in this round; a smaller kind overwrites a larger one, so the
   // lowest kind wins when several states accept the same text.
   int kind = 0x7fffffff;
   for (;;)
   {
      // jjround stamps which states were added in this round. Before it can wrap, ReInitRounds
      // resets every stamp so an old stamp can never equal the new round.
      if (++jjround == 0x7fffffff)
         ReInitRounds();
      // Characters are split three ways: below 64 they test bit curChar of a mask, from 64 to 127
      // bit curChar - 64, and higher ones go through jjbitVec0.
      if (curChar < 64)
      {
         long l = 1L << curChar;
         do
         {
            switch(jjstateSet[--i])
            {
               // Start state: a double quote (34) opens a string through states 17 and 19, and '<'
               // (60) opens the bracketed form in state 9. The starts '@', '_' and '^' have codes
               // of 64 or more, so they are handled in the next branch.
               case 0:
                  if (curChar == 34)
                     { jjCheckNAddTwoStates(17, 19); }
                  else if (curChar == 60)
                     { jjCheckNAdd(9); }
                  break;
               // After '@' and at least one letter, a '-' (45) leads to state 3, which takes
               // another segment. Kind 6 is accepted after each segment character, so '@ab-c'
               // matches whole, while a trailing '-' with nothing valid after it is pushed back
               // and the match stays '@ab'.
               case 2:
                  if (curChar == 45)
                     { jjCheckNAdd(3); }
                  break;
               case 3:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 6)
                     kind = 6;
                  { jjCheckNAddTwoStates(2, 3); }
                  break;
               // '_' followed by ':' (58) moves to state 5. State 5 has a case only in the 64-127
               // branch, so the first character after '_:' must come from that range. State 6 then
               // loops on itself through masks in both branches, accepting kind 9 after each
               // character.
               case 4:
                  if (curChar == 58)
                     { jjstateSet[jjnewStateCnt++] = 5; }
                  break;
               case 6:
                  if ((0x3ff000000000000L & l) == 0L)
                     break;
                  if (kind > 9)
                     kind = 9;
                  { jjstateSet[jjnewStateCnt++] = 6; }
                  break;
               case 8:
                  if (curChar == 60)
                     { jjCheckNAdd(9); }
                  break;
               // Inside '<', each character in the mask set keeps state 9 alive and also offers
               // state 10, which accepts kind 10 only on '>' (62). So '<', its content and '>'
               // form one token, and without the '>' this path gives no accept.
               case 9:
                  if ((0xaffffffa00000000L & l) != 0L)
                     { jjCheckNAddTwoStates(9, 10); }
                  break;
               case 10:
                  if (curChar == 62 && kind > 10)
                     kind = 10;
                  break;
               // Reached by '^' '^' '<' through states 0, 11 and 12. States 13 and 14 repeat the
               // 9/10 pattern but accept kind 12.
               case 12:
                  if (curChar == 60)
                     { jjCheckNAdd(13); }
                  break;
               case 13:
                  if ((0xaffffffa00000000L & l) != 0L)
                     { jjCheckNAddTwoStates(13, 14); }
                  break;
               case 14:
                  if (curChar == 62 && kind > 12)
                     kind = 12;
                  break;
               case 16:
                  if (curChar == 34)
                     { jjCheckNAddTwoStates(17, 19); }
                  break;
               // String body: each accepted character re-adds states 17, 18 and 19
               // (jjnextStates[0..2]), so the next character may continue the body, close the
               // string or start an escape.
               case 17:
                  if ((0xfffffffb00000000L & l) != 0L)
                     { jjCheckNAddStates(0, 2); }
                  break;
               // A closing double quote accepts kind 16; nothing is added after it, so the string
               // ends there.
               case 18:
                  if (curChar == 34 && kind > 16)
                     kind = 16;
                  break;
               // States 20 to 160 spell out fixed backslash escapes, one character per state. For
               // example, backslash u0000 runs through 24 ('u'), then 23, 22, 21 and 20 (four
               // '0's), then rejoins the body through jjnextStates[0..2]. The chains ending in 25,
               // 30 and so on differ only in their last digit, and those ending in 67, 72, 78, 83,
               // 129 and 142 end in a capital letter.
               case 20:
                  if (curChar == 48)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 21:
                  if (curChar == 48)
                     { jjCheckNAdd(20); }
                  break;
               case 22:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 21; }
                  break;
               case 23:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 22; }
                  break;
               case 25:
                  if (curChar == 49)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 26:
                  if (curChar == 48)
                     { jjCheckNAdd(25); }
                  break;
               case 27:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 26; }
                  break;
               // A double quote right after the backslash continues the body instead of closing
               // the string.
               case 28:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 27; }
                  break;
               case 30:
                  if (curChar == 50)
                     { jjCheckNAddStates(0, 2); }
                  // State 161 ('u' after a backslash) leads through four positions, each tested by
                  // masks in both branches, before rejoining the string body.
                  break;
               case 31:
                  if (curChar == 48)
                     { jjCheckNAdd(30); }
                  break;
               case 32:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 31; }
                  break;
               case 33:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 32; }
                  break;
               case 35:
                  if (curChar == 51)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 36:
                  if (curChar == 48)
                     { jjCheckNAdd(35); }
                  break;
               case 37:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 36; }
                  break;
               case 38:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 37; }
                  break;
               case 40:
                  if (curChar == 52)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 41:
                  if (curChar == 48)
                     { jjCheckNAdd(40); }
                  break;
               case 42:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 41; }
                  break;
               case 43:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 42; }
                  break;
               case 45:
                  if (curChar == 53)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 46:
                  if (curChar == 48)
                     { jjCheckNAdd(45); }
                  break;
               case 47:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 46; }
                  break;
               case 48:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 47; }
                  break;
               case 50:
                  if (curChar == 54)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 51:
                  if (curChar == 48)
                     { jjCheckNAdd(50); }
                  break;
               case 52:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 51; }
                  break;
               case 53:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 52; }
                  break;
               case 55:
                  if (curChar == 55)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 56:
                  if (curChar == 48)
                     { jjCheckNAdd(55); }
                  break;
               case 57:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 56; }
                  break;
               case 58:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 57; }
                  break;
               case 60:
                  if (curChar == 56)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 61:
                  if (curChar == 48)
                     { jjCheckNAdd(60); }
                  break;
               case 62:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 61; }
                  break;
               case 63:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 62; }
                  break;
               case 68:
                  if (curChar == 48)
                     { jjCheckNAdd(67); }
                  break;
               case 69:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 68; }
                  break;
               case 70:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 69; }
                  break;
               case 73:
                  if (curChar == 48)
                     { jjCheckNAdd(72); }
                  break;
               case 74:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 73; }
                  break;
               case 75:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 74; }
                  break;
               case 79:
                  if (curChar == 48)
                     { jjCheckNAdd(78); }
                  break;
               case 80:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 79; }
                  break;
               case 81:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 80; }
                  break;
               case 84:
                  if (curChar == 48)
                     { jjCheckNAdd(83); }
                  break;
               case 85:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 84; }
                  break;
               case 86:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 85; }
                  break;
               case 88:
                  if (curChar == 49)
                     { jjCheckNAdd(20); }
                  break;
               case 89:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 88; }
                  break;
               case 90:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 89; }
                  break;
               case 92:
                  if (curChar == 49)
                     { jjCheckNAdd(25); }
                  break;
               case 93:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 92; }
                  break;
               case 94:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 93; }
                  break;
               case 96:
                  if (curChar == 49)
                     { jjCheckNAdd(30); }
                  break;
               case 97:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 96; }
                  break;
               case 98:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 97; }
                  break;
               case 100:
                  if (curChar == 49)
                     { jjCheckNAdd(35); }
                  break;
               case 101:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 100; }
                  break;
               case 102:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 101; }
                  break;
               case 104:
                  if (curChar == 49)
                     { jjCheckNAdd(40); }
                  break;
               case 105:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 104; }
                  break;
               case 106:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 105; }
                  break;
               case 108:
                  if (curChar == 49)
                     { jjCheckNAdd(45); }
                  break;
               case 109:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 108; }
                  break;
               case 110:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 109; }
                  break;
               case 112:
                  if (curChar == 49)
                     { jjCheckNAdd(50); }
                  break;
               case 113:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 112; }
                  break;
               case 114:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 113; }
                  break;
               case 116:
                  if (curChar == 49)
                     { jjCheckNAdd(55); }
                  break;
               case 117:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 116; }
                  break;
               case 118:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 117; }
                  break;
               case 120:
                  if (curChar == 49)
                     { jjCheckNAdd(60); }
                  break;
               case 121:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 120; }
                  break;
               case 122:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 121; }
                  break;
               case 124:
                  if (curChar == 57)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 125:
                  if (curChar == 49)
                     { jjstateSet[jjnewStateCnt++] = 124; }
                  break;
               case 126:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 125; }
                  break;
               case 127:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 126; }
                  break;
               case 130:
                  if (curChar == 49)
                     { jjstateSet[jjnewStateCnt++] = 129; }
                  break;
               case 131:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 130; }
                  break;
               case 132:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 131; }
                  break;
               case 134:
                  if (curChar == 49)
                     { jjCheckNAdd(67); }
                  break;
               case 135:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 134; }
                  break;
               case 136:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 135; }
                  break;
               case 138:
                  if (curChar == 49)
                     { jjCheckNAdd(72); }
                  break;
               case 139:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 138; }
                  break;
               case 140:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 139; }
                  break;
               case 143:
                  if (curChar == 49)
                     { jjstateSet[jjnewStateCnt++] = 142; }
                  break;
               case 144:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 143; }
                  break;
               case 145:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 144; }
                  break;
               case 147:
                  if (curChar == 49)
                     { jjCheckNAdd(78); }
                  break;
               case 148:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 147; }
                  break;
               case 149:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 148; }
                  break;
               case 151:
                  if (curChar == 49)
                     { jjCheckNAdd(83); }
                  break;
               case 152:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 151; }
                  break;
               case 153:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 152; }
                  break;
               case 155:
                  if (curChar == 34)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 157:
                  if (curChar == 55)
                     { jjCheckNAdd(83); }
                  break;
               case 158:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 157; }
                  break;
               case 159:
                  if (curChar == 48)
                     { jjstateSet[jjnewStateCnt++] = 158; }
                  break;
               case 162:
                  if ((0xffff000000000000L & l) != 0L)
                     { jjstateSet[jjnewStateCnt++] = 163; }
                  break;
               case 163:
                  if ((0xffff000000000000L & l) != 0L)
                     { jjstateSet[jjnewStateCnt++] = 164; }
                  break;
               case 164:
                  if ((0xff00000000000000L & l) != 0L)
                     { jjstateSet[jjnewStateCnt++] = 165; }
                  break;
               case 165:
                  if ((0xffff000000000000L & l) != 0L)
                     { jjCheckNAddStates(0, 2); }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         // For this range the bit index is curChar - 64.
         long l = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               // '^' (94) starts the '^^<' chain, '_' (95) starts the '_:' form, and '@' (64)
               // starts the letter run of kind 6.
               case 0:
                  if (curChar == 94)
                     { jjstateSet[jjnewStateCnt++] = 11; }
                  else if (curChar == 95)
                     { jjstateSet[jjnewStateCnt++] = 4; }
                  else if (curChar == 64)
                     { jjCheckNAdd(1); }
                  break;
               // Each letter after '@' keeps state 1 alive and offers state 2 for a following '-';
               // kind 6 is accepted after every one.
               case 1:
                  if ((0x7fffffe07fffffeL & l) == 0L)
                     break;
                  if (kind > 6)
                     kind = 6;
                  { jjCheckNAddTwoStates(1, 2); }
                  break;
               case 3:
                  if ((0x7fffffe07fffffeL & l) == 0L)
                     break;
                  if (kind > 6)
                     kind = 6;
                  { jjCheckNAddTwoStates(2, 3); }
                  break;
               // States 5 and 6 share one test here, and both lead to state 6.
               case 5:
               case 6:
                  if ((0x7fffffe07fffffeL & l) == 0L)
                     break;
                  if (kind > 9)
                     kind = 9;
                  { jjCheckNAdd(6); }
                  break;
               case 7:
                  if (curChar == 95)
                     { jjstateSet[jjnewStateCnt++] = 4; }
                  break;
               // Mask-tested characters in 64-127 add states 9 and 10 (jjnextStates[3..4]) without
               // the per-round duplicate check; the case for 13 below uses entries 5..6, which are
               // 13 and 14.
               case 9:
                  if ((0xc7fffffeafffffffL & l) != 0L)
                     { jjAddStates(3, 4); }
                  break;
               case 11:
                  if (curChar == 94)
                     { jjstateSet[jjnewStateCnt++] = 12; }
                  break;
               case 13:
                  if ((0xc7fffffeafffffffL & l) != 0L)
                     { jjAddStates(5, 6); }
                  break;
               case 15:
                  if (curChar == 94)
                     { jjstateSet[jjnewStateCnt++] = 11; }
                  break;
               case 17:
                  if ((0x7fffffffefffffffL & l) != 0L)
                     { jjCheckNAddStates(0, 2); }
                  break;
               // A backslash (92) fans out to every escape start in jjnextStates[7..42], from 24
               // through 161. Only the alternatives that match the following characters survive.
               case 19:
                  if (curChar == 92)
                     { jjAddStates(7, 42); }
                  break;
               case 24:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 23; }
                  break;
               case 29:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 28; }
                  break;
               case 34:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 33; }
                  break;
               case 39:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 38; }
                  break;
               case 44:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 43; }
                  break;
               case 49:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 48; }
                  break;
               case 54:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 53; }
                  break;
               case 59:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 58; }
                  break;
               case 64:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 63; }
                  break;
               // States 65, 66 and 77 take the one-letter escapes 't', 'n' and 'r' and rejoin the
               // body.
               case 65:
                  if (curChar == 116)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 66:
                  if (curChar == 110)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 67:
                  if (curChar == 66)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 71:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 70; }
                  break;
               case 72:
                  if (curChar == 67)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 76:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 75; }
                  break;
               case 77:
                  if (curChar == 114)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 78:
                  if (curChar == 69)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 82:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 81; }
                  break;
               case 83:
                  if (curChar == 70)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 87:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 86; }
                  break;
               case 91:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 90; }
                  break;
               case 95:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 94; }
                  break;
               case 99:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 98; }
                  break;
               case 103:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 102; }
                  break;
               case 107:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 106; }
                  break;
               case 111:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 110; }
                  break;
               case 115:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 114; }
                  break;
               case 119:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 118; }
                  break;
               case 123:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 122; }
                  break;
               case 128:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 127; }
                  break;
               case 129:
                  if (curChar == 65)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 133:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 132; }
                  break;
               case 137:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 136; }
                  break;
               case 141:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 140; }
                  break;
               case 142:
                  if (curChar == 68)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 146:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 145; }
                  break;
               case 150:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 149; }
                  break;
               case 154:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 153; }
                  break;
               // A second backslash is an escaped backslash and rejoins the body.
               case 156:
                  if (curChar == 92)
                     { jjCheckNAddStates(0, 2); }
                  break;
               case 160:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 159; }
                  break;
               case 161:
                  if (curChar == 117)
                     { jjstateSet[jjnewStateCnt++] = 162; }
                  break;
               case 162:
                  if ((0x7fL & l) != 0L)
                     { jjstateSet[jjnewStateCnt++] = 163; }
                  break;
               case 163:
                  if ((0x7fL & l) != 0L)
                     { jjstateSet[jjnewStateCnt++] = 164; }
                  break;
               case 164:
                  if ((0x7fL & l) != 0L)
                     { jjstateSet[jjnewStateCnt++] = 165; }
                  break;
               case 165:
                  if ((0x7fL & l) != 0L)
                     { jjCheckNAddStates(0, 2); }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         // Above 127 only the low byte of curChar selects the bit: i2 picks a word of jjbitVec0
         // and l2 the bit within it, so characters with the same low byte are treated alike.
         int i2 = (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               // Only the bracketed states 9 and 13 accept these characters; any other live state,
               // including the string body, dies here.
               case 9:
                  if ((jjbitVec0[i2] & l2) != 0L)
                     { jjAddStates(3, 4); }
                  break;
               case 13:
                  if ((jjbitVec0[i2] & l2) != 0L)
                     { jjAddStates(5, 6); }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      // Records the accept for this position. Since a later round can overwrite it, the final
      // values describe the longest match.
      if (kind != 0x7fffffff)
      {
         jjmatchedKind = kind;
         jjmatchedPos = curPos;
         kind = 0x7fffffff;
      }
      // After this increment curPos counts the characters consumed, which is the value returned.
      ++curPos;
      // Swaps the halves: i becomes the end of the states just added, jjnewStateCnt the start of
      // the half now free, and startsAt the start of the new current half. For example, after a
      // first round that added two states, i = 168, jjnewStateCnt = 0 and startsAt = 166. If
      // nothing was added, i equals startsAt and the scan stops.
      if ((i = jjnewStateCnt) == (startsAt = 166 - (jjnewStateCnt = startsAt)))
         return curPos;
      // End of input ends the scan, and whatever was last accepted stands.
      try { curChar = input_stream.readChar(); }
      catch(java.io.IOException e) { return curPos; }
   }
}
/**
 * The second lexical state has no literal shortcuts and goes straight to its state machine.
 */
private int jjMoveStringLiteralDfa0_1()
{
   return jjMoveNfa_1(0, 0);
}
/**
 * Same round loop as jjMoveNfa_0, over three states whose halves in jjstateSet are entries 0-2 and
 * 3-5. Only characters below 64 have cases, so any other character ends the scan with no accept at
 * this position.
 */
private int jjMoveNfa_1(int startState, int curPos)
{
   int startsAt = 0;
   jjnewStateCnt = 3;
   int i = 1;
   jjstateSet[0] = startState;
   int kind = 0x7fffffff;
   for (;;)
   {
      if (++jjround == 0x7fffffff)
         ReInitRounds();
      if (curChar < 64)
      {
         long l = 1L << curChar;
         do
         {
            switch(jjstateSet[--i])
            {
               // State 0 accepts kind 14 on any character in the 0x2400 mask. A carriage return
               // (13) also moves to state 1, so a following line feed (10) makes the match two
               // characters long.
               case 0:
                  if ((0x2400L & l) != 0L)
                  {
                     if (kind > 14)
                        kind = 14;
                  }
                  if (curChar == 13)
                     { jjstateSet[jjnewStateCnt++] = 1; }
                  break;
               case 1:
                  if (curChar == 10 && kind > 14)
                     kind = 14;
                  break;
               case 2:
                  if (curChar == 13)
                     { jjstateSet[jjnewStateCnt++] = 1; }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         long l = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         int i2 = (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         do
         {
            switch(jjstateSet[--i])
            {
               default : break;
            }
         } while(i != startsAt);
      }
      if (kind != 0x7fffffff)
      {
         jjmatchedKind = kind;
         jjmatchedPos = curPos;
         kind = 0x7fffffff;
      }
      ++curPos;
      // The halves here are 3 entries each, so the swap uses 3 where jjMoveNfa_0 uses 166.
      if ((i = jjnewStateCnt) == (startsAt = 3 - (jjnewStateCnt = startsAt)))
         return curPos;
      try { curChar = input_stream.readChar(); }
      catch(java.io.IOException e) { return curPos; }
   }
}
/**
 * Successor lists for jjAddStates and jjCheckNAddStates, addressed by inclusive index ranges: 0-2
 * is the string body (17, 18, 19), 3-4 and 5-6 are the two bracketed forms, and 7-42 are the
 * escape starts after a backslash.
 */
static final int[] jjnextStates = {
   17, 18, 19, 9, 10, 13, 14, 24, 29, 34, 39, 44, 49, 54, 59, 64, 
   65, 66, 71, 76, 77, 82, 87, 91, 95, 99, 103, 107, 111, 115, 119, 123, 
   128, 133, 137, 141, 146, 150, 154, 155, 156, 160, 161, 
};

/** Token literal values. */
public static final String[] jjstrLiteralImages = {
"", null, null, null, null, null, null, null, null, null, null, null, null, 
null, null, null, null, null, "\56", };

/** Lexer state names. */
public static final String[] lexStateNames = {
   "DEFAULT", 
   "IN_SINGLE_LINE_COMMENT", 
};

/** Lex State array. */
public static final int[] jjnewLexState = {
   -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 0, -1, -1, -1, -1, 
};
/**
 * Bit k set means kind k is returned to the caller; this covers kinds 0, 6, 9, 10, 12, 14, 16 and
 * 18.
 */
static final long[] jjtoToken = {
   0x55641L, 
};
/**
 * Kinds 1 to 5 are dropped without producing a token.
 */
static final long[] jjtoSkip = {
   0x3eL, 
};
/**
 * Kinds 13 and 15 are MORE kinds: their text is kept, and scanning continues into the same token.
 */
static final long[] jjtoMore = {
   0xa000L, 
};
    /**
     * Source of characters; ReInit replaces it.
     */
    protected SimpleCharStream input_stream;
    /**
     * Character under examination, shared by getNextToken and the scanners; each scanner starts
     * from it rather than reading first.
     */
    protected char curChar;

    /**
     * For each state, the round in which it was last queued; jjCheckNAdd compares this with
     * jjround to skip duplicates.
     */
    private final int[] jjrounds = new int[166];
    /**
     * Two halves of 166 entries each: one holds the current round's states, the other collects
     * states for the next round.
     */
    private final int[] jjstateSet = new int[2 * 166];


    /** Constructor. */
    public GeneratedParserTokenManager(SimpleCharStream stream){
    input_stream = stream;
  }

  /** Constructor. */
  public GeneratedParserTokenManager (SimpleCharStream stream, int lexState){
    // SwitchTo throws TokenMgrError for any state other than 0 or 1.
    this(stream);
    SwitchTo(lexState);
  }

  /** Reinitialise parser. */
  public void ReInit(SimpleCharStream stream)
  {
    // Clears the match position and state count and returns to the default lexical state, so the
    // new stream starts fresh.
    jjmatchedPos = jjnewStateCnt = 0;
    curLexState = defaultLexState;
    input_stream = stream;
    // Stamps are reset as well, so no state is seen as already queued.
    ReInitRounds();
  }
  private void ReInitRounds()
  {
    int i;
    // jjround starts one above the reset stamp value, so no stamp matches until jjCheckNAdd sets
    // one.
    jjround = 0x80000001;
    for (i = 166; i-- > 0;)
      jjrounds[i] = 0x80000000;
  }

  /** Reinitialise parser. */
  public void ReInit(SimpleCharStream stream, int lexState)
  {
    ReInit(stream);
    SwitchTo(lexState);
  }

  /** Switch to specified lex state. */
  public void SwitchTo(int lexState)
  {
    // Only states 0 (DEFAULT) and 1 (entered after '#') exist. Other values throw and leave
    // curLexState unchanged.
    if (lexState >= 2 || lexState < 0)
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", TokenMgrError.INVALID_LEXICAL_STATE);
    else
      curLexState = lexState;
  }

protected Token jjFillToken()
{
   final Token t;
   final String curTokenImage;
   final int beginLine;
   final int endLine;
   final int beginColumn;
   final int endColumn;
   // Kinds with a fixed literal use it: kind 0 has an empty image and kind 18 has '.'. All other
   // kinds take the text the stream has gathered since BeginToken, which after MORE matches
   // includes their earlier characters.
   String im = jjstrLiteralImages[jjmatchedKind];
   curTokenImage = (im == null) ? input_stream.GetImage() : im;
   beginLine = input_stream.getBeginLine();
   beginColumn = input_stream.getBeginColumn();
   endLine = input_stream.getEndLine();
   endColumn = input_stream.getEndColumn();
   // getNextToken calls this after pushing back any surplus characters, so the positions span
   // exactly the token.
   t = Token.newToken(jjmatchedKind, curTokenImage);

   t.beginLine = beginLine;
   t.endLine = endLine;
   t.beginColumn = beginColumn;
   t.endColumn = endColumn;

   return t;
}

/**
 * Lexical state used by getNextToken: 0 is DEFAULT, 1 is the state after '#'.
 */
int curLexState = 0;
/**
 * State restored by ReInit.
 */
int defaultLexState = 0;
/**
 * Next free slot in jjstateSet during a scan.
 */
int jjnewStateCnt;
/**
 * Current round stamp, compared with the entries of jjrounds.
 */
int jjround;
/**
 * Zero-based position of the last character of the longest accepted match.
 */
int jjmatchedPos;
/**
 * Kind of that match, or 0x7fffffff when there is none.
 */
int jjmatchedKind;

/** Get the next Token. */
public Token getNextToken() 
{
  Token matchedToken;
  int curPos = 0;

  // Each pass of the outer loop starts a new token. Skipped matches, and end of input reached
  // while dropping whitespace, come back here.
  EOFLoop :
  for (;;)
  {   
   try   
   {     
      // BeginToken marks the token start and returns its first character; end of input at this
      // point yields the kind 0 token.
      curChar = input_stream.BeginToken();
   }     
   catch(java.io.IOException e)
   {        
      jjmatchedKind = 0;
      matchedToken = jjFillToken();
      return matchedToken;
   }

   for (;;)
   {
     switch(curLexState)
     {
       case 0:
         try { input_stream.backup(0);
            // In DEFAULT, characters of code 32 or below that are in the 0x100003600 mask are
            // dropped before the token starts.
            while (curChar <= 32 && (0x100003600L & (1L << curChar)) != 0L)
               curChar = input_stream.BeginToken();
         }
         catch (java.io.IOException e1) { continue EOFLoop; }
         // Resets the match result before each scan so a stale kind is never taken for a new
         // accept.
         jjmatchedKind = 0x7fffffff;
         jjmatchedPos = 0;
         curPos = jjMoveStringLiteralDfa0_0();
         break;
       case 1:
         jjmatchedKind = 0x7fffffff;
         jjmatchedPos = 0;
         curPos = jjMoveStringLiteralDfa0_1();
         // When nothing matched, the single character read becomes kind 15, a MORE kind, so it
         // joins the pending text. For example, '#a' followed by CR LF gives kind 13 for '#', 15
         // for 'a' and 14 for the pair. The result is one kind 14 token whose image is '#a' plus
         // the line break, and the lexer returns to DEFAULT.
         if (jjmatchedPos == 0 && jjmatchedKind > 15)
         {
            jjmatchedKind = 15;
         }
         break;
     }
     if (jjmatchedKind != 0x7fffffff)
     {
        // The scan may have read past the accepted text, so the surplus curPos - jjmatchedPos - 1
        // characters are pushed back. For example, an accept at position 2 with curPos 5 pushes
        // back 2, and the next token starts at the fourth character.
        if (jjmatchedPos + 1 < curPos)
           input_stream.backup(curPos - jjmatchedPos - 1);
        // kind >> 6 picks the word and kind & 63 the bit; jjtoToken, jjtoSkip and jjtoMore all use
        // this layout.
        if ((jjtoToken[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L)
        {
           matchedToken = jjFillToken();
       // Only kinds 13 and 14 have entries, moving to state 1 and back to 0; -1 means stay in the
       // current state.
       if (jjnewLexState[jjmatchedKind] != -1)
         curLexState = jjnewLexState[jjmatchedKind];
           return matchedToken;
        }
        else if ((jjtoSkip[jjmatchedKind >> 6] & (1L << (jjmatchedKind & 077))) != 0L)
        {
         if (jjnewLexState[jjmatchedKind] != -1)
           curLexState = jjnewLexState[jjmatchedKind];
           // Skipped text is dropped: leaving the inner loop restarts at BeginToken.
           break;
        }
     else
     {
         // For a MORE kind the text is kept, the state may switch, and scanning resumes at the
         // next character without BeginToken, so the final token's image starts at the first MORE
         // character. If input ends here, control falls through to the error report below.
         if (jjnewLexState[jjmatchedKind] != -1)
           curLexState = jjnewLexState[jjmatchedKind];
      curPos = 0;
            jjmatchedKind = 0x7fffffff;
         try {
             curChar = input_stream.readChar();
             continue;
          }
          catch (java.io.IOException e1) { }
     }
        }
     // Reached when nothing was accepted, or when input ended during a MORE sequence. The error
     // carries the position of the last character read.
     int error_line = input_stream.getEndLine();
     int error_column = input_stream.getEndColumn();
     String error_after = null;
     boolean EOFSeen = false;
     // Reading one more character tells whether the failure was at end of input; if the read
     // succeeds, the character is pushed back.
     try { input_stream.readChar(); input_stream.backup(1); }
     catch (java.io.IOException e1) {
        EOFSeen = true;
        // error_after is the text before the failing character, or empty when at most one
        // character was scanned. A line break as the last character moves the reported position to
        // the start of the next line.
        error_after = curPos <= 1 ? "" : input_stream.GetImage();
        if (curChar == '\n' || curChar == '\r') {
           error_line++;
           error_column = 0;
        }
        else
           error_column++;
     }
     if (!EOFSeen) {
        // After the probe's own push-back, this second backup un-reads curChar itself, so the
        // image excludes the character that failed.
        input_stream.backup(1);
        error_after = curPos <= 1 ? "" : input_stream.GetImage();
     }
     // curChar is the character no state could accept.
     throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, TokenMgrError.LEXICAL_ERROR);
   }
  }
}

/**
 * Adds a state at most once per round; the jjrounds stamp records that it is already queued.
 */
private void jjCheckNAdd(int state)
{
   if (jjrounds[state] != jjround)
   {
      jjstateSet[jjnewStateCnt++] = state;
      jjrounds[state] = jjround;
   }
}
/**
 * Appends jjnextStates[start..end], inclusive, with no duplicate check, so start == end adds one
 * state. For example, (3, 4) adds 9 and 10.
 */
private void jjAddStates(int start, int end)
{
   do {
      jjstateSet[jjnewStateCnt++] = jjnextStates[start];
   } while (start++ != end);
}
private void jjCheckNAddTwoStates(int state1, int state2)
{
   jjCheckNAdd(state1);
   jjCheckNAdd(state2);
}
/**
 * Checked counterpart of jjAddStates over the same inclusive range; (0, 2) adds 17, 18 and 19
 * unless they are already queued in this round.
 */
private void jjCheckNAddStates(int start, int end)
{
   do {
      jjCheckNAdd(jjnextStates[start]);
   } while (start++ != end);
}

}
