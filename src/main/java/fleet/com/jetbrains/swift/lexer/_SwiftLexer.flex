package fleet.com.jetbrains.swift.lexer;

import fleet.com.intellij.lexer.FlexLexer;
import fleet.com.intellij.psi.TokenType;
import fleet.com.intellij.psi.tree.IElementType;
import fleet.com.jetbrains.swift.utils.SwiftLexingUtilsKt;
import java.util.ArrayDeque;
import java.util.Deque;
import kotlin.ranges.IntRange;

import static fleet.com.jetbrains.swift.SwiftParserTypes.*;

%%

%public
%abstract
%class _SwiftLexer
%implements FlexLexer
%function lex
%type IElementType
%unicode
%xstate STRING, MULTILINE, MULTILINE_LINE_START

%{
  /** A token handed out later: its type and its length. */
  public static final class TokenBufferItem {
    public final IElementType token;
    public final int size;

    public TokenBufferItem(IElementType token, int size) {
      this.token = token;
      this.size = size;
    }
  }

  private String text = "";
  /** Tokens already lexed, handed out before lexing goes on. */
  private final Deque<TokenBufferItem> queue = new ArrayDeque<>();
  /**
   * The open strings and interpolations, innermost first: {state, number of #} for a string,
   * {YYINITIAL, open parentheses} for an interpolation.
   */
  private final Deque<int[]> frames = new ArrayDeque<>();

  public _SwiftLexer() {
    this((java.io.Reader) null);
  }

  protected abstract boolean atThisPointARegexWouldBeAnOperator(boolean isFollowedByWhiteSpace, IntRange prefixOperatorRange);

  public void onReset() {
    queue.clear();
    frames.clear();
  }

  /** Lexes buffer from start to end; offsets are always offsets in the whole buffer. */
  @Override
  public void reset(CharSequence buffer, int start, int end, int initialState) {
    text = buffer.toString();
    zzBuffer = text.toCharArray();
    zzStartRead = zzCurrentPos = zzMarkedPos = start;
    zzEndRead = end;
    zzAtEOF = false;
    yybegin(initialState);
  }

  public CharSequence getBuffer() {
    return text;
  }

  @Override
  public int getTokenStart() {
    return zzStartRead;
  }

  @Override
  public int getTokenEnd() {
    return zzMarkedPos;
  }

  @Override
  public IElementType advance() throws java.io.IOException {
    return queue.isEmpty() ? lex() : nextQueued();
  }

  private IElementType nextQueued() {
    TokenBufferItem item = queue.poll();
    zzStartRead = zzMarkedPos;
    zzMarkedPos += item.size;
    return item.token;
  }

  private int hashes() {
    return frames.isEmpty() ? 0 : frames.peek()[1];
  }

  /** The open parentheses of the innermost interpolation, or null outside one. */
  private int[] interpolation() {
    int[] top = frames.peek();
    return top != null && top[0] == YYINITIAL ? top : null;
  }

  private void pop() {
    frames.poll();
    yybegin(frames.isEmpty() ? YYINITIAL : frames.peek()[0]);
  }

  private IElementType beginString(int state, int quotes, IElementType type) {
    frames.push(new int[] {state, yylength() - quotes});
    yybegin(state);
    return type;
  }

  /** Quotes followed by at least the string's number of # close it; fewer are content. */
  private IElementType endString(int quotes, IElementType type) {
    int extraHashes = yylength() - quotes - hashes();
    if (extraHashes < 0) return ISTRING_CONTENT;
    yypushback(extraHashes);
    pop();
    return type;
  }

  /** A backslash with the string's number of # escapes the next character, or with ( opens an interpolation. */
  private IElementType escape() {
    if (yylength() - 1 != hashes() || zzMarkedPos >= zzEndRead) return ISTRING_CONTENT;
    char next = zzBuffer[zzMarkedPos];
    if (next == '\n' || next == '\r') return ISTRING_CONTENT;
    zzMarkedPos++;
    if (next != '(') return ISTRING_CONTENT;
    frames.push(new int[] {YYINITIAL, 0});
    yybegin(YYINITIAL);
    return INTERPOLATION_BEGIN;
  }

  private IElementType blockComment() {
    int depth = 1;
    int i = zzMarkedPos;
    while (depth > 0 && i < zzEndRead) {
      if (text.startsWith("/*", i)) {
        depth++;
        i += 2;
      } else if (text.startsWith("*/", i)) {
        depth--;
        i += 2;
      } else {
        i++;
      }
    }
    zzMarkedPos = Math.min(i, zzEndRead);
    return BLOCK_COMMENT;
  }

  /** An operator ends before a comment; where it holds a slash that begins a regex, the regex is queued. */
  private IElementType operator() {
    String op = yytext();
    for (int i = 1; i < op.length() - 1; i++) {
      if (op.charAt(i) == '/' && (op.charAt(i + 1) == '/' || op.charAt(i + 1) == '*')) {
        yypushback(op.length() - i);
        break;
      }
    }
    int start = zzStartRead;
    int end = zzMarkedPos;
    IntRange regex = SwiftLexingUtilsKt.findRangeOfBareSlashRegexOrNullIfItIsNotRegex(text, new IntRange(start, end - 1));
    boolean isFollowedByWhiteSpace = end < zzEndRead && Character.isWhitespace(zzBuffer[end]);
    if (regex == null || atThisPointARegexWouldBeAnOperator(isFollowedByWhiteSpace, new IntRange(start, regex.getFirst() - 2))) {
      return operatorType(start, end);
    }
    int slash = regex.getFirst() - 1;
    if (slash > start) queue.add(new TokenBufferItem(operatorType(start, slash), slash - start));
    return queueRegex(start, 1, regex.getFirst(), regex.getLast() + 1);
  }

  private IElementType operatorType(int start, int end) {
    String op = text.substring(start, end);
    return op.equals("=") ? EQ : op.equals("->") ? ARROW : OPERATOR;
  }

  /** #/.../# with as many #; it spans lines when #/ is followed by a line break. */
  private IElementType extendedRegex() {
    int from = zzMarkedPos;
    int end = text.indexOf("/" + "#".repeat(yylength() - 1), from);
    boolean multiline = from < zzEndRead && (zzBuffer[from] == '\n' || zzBuffer[from] == '\r');
    if (end < 0 || end + yylength() > zzEndRead || !multiline && text.substring(from, end).contains("\n")) {
      yypushback(yylength() - 1);
      return TokenType.BAD_CHARACTER;
    }
    return queueRegex(zzStartRead, yylength(), from, end);
  }

  /** Queues a regex's delimiters around its content and hands out the first queued token. */
  private IElementType queueRegex(int start, int delimiter, int contentStart, int contentEnd) {
    queue.add(new TokenBufferItem(REGEX_BEGIN, delimiter));
    queue.addAll(SwiftLexingUtilsKt.tokenizeRegexContent(text.subSequence(contentStart, contentEnd)));
    queue.add(new TokenBufferItem(REGEX_END, delimiter));
    zzMarkedPos = start;
    return nextQueued();
  }
%}

LineBreak = \r\n | \r | \n
WhiteSpace = [ \t\f\r\n\u000B]+
Identifier = [:jletter:] [:jletterdigit:]*
Dec = [0-9] [0-9_]*
Hex = [0-9a-fA-F] [0-9a-fA-F_]*
Integer = {Dec} | "0x" {Hex} | "0o" [0-7] [0-7_]* | "0b" [01] [01_]*
Float = {Dec} ("." {Dec})? [eE] [+\-]? {Dec} | {Dec} "." {Dec} | "0x" {Hex} ("." {Hex})? [pP] [+\-]? {Dec}
OperatorChar = [/=\-+!*%<>&|\^~?]
// An operator never begins with // or /*: those begin comments.
Operator = ([=\-+!*%<>&|\^~?] | "/" [=\-+!%<>&|\^~?]) {OperatorChar}* | "/" | "." ("." | {OperatorChar})+

%%

<YYINITIAL> {
  {WhiteSpace}          { return TokenType.WHITE_SPACE; }
  "//" [^\r\n]*         { return EOL_COMMENT; }
  "/*"                  { return blockComment(); }
  "#"* \"\"\"           { return beginString(MULTILINE, 3, IMULTILINE_STRING_BEGIN); }
  "#"* \"               { return beginString(STRING, 1, ISTRING_BEGIN); }
  "#"+ "/"              { return extendedRegex(); }
  "#" {Identifier}      { return POUND_NAME; }

  "associatedtype"    { return ASSOCIATEDTYPE; }
  "class"             { return CLASS; }
  "deinit"            { return DEINIT; }
  "enum"              { return ENUM; }
  "extension"         { return EXTENSION; }
  "fileprivate"       { return FILEPRIVATE; }
  "func"              { return FUNC; }
  "import"            { return IMPORT; }
  "init"              { return INIT; }
  "inout"             { return INOUT; }
  "internal"          { return INTERNAL; }
  "let"               { return LET; }
  "operator"          { return OPERATOR_KEYWORD; }
  "private"           { return PRIVATE; }
  "precedencegroup"   { return PRECEDENCEGROUP; }
  "protocol"          { return PROTOCOL; }
  "public"            { return PUBLIC; }
  "rethrows"          { return RETHROWS; }
  "static"            { return STATIC; }
  "struct"            { return STRUCT; }
  "subscript"         { return SUBSCRIPT; }
  "typealias"         { return TYPEALIAS; }
  "var"               { return VAR; }
  "break"             { return BREAK; }
  "case"              { return CASE; }
  "catch"             { return CATCH; }
  "continue"          { return CONTINUE; }
  "default"           { return DEFAULT; }
  "defer"             { return DEFER; }
  "do"                { return DO; }
  "else"              { return ELSE; }
  "fallthrough"       { return FALLTHROUGH; }
  "for"               { return FOR; }
  "guard"             { return GUARD; }
  "if"                { return IF; }
  "in"                { return IN; }
  "repeat"            { return REPEAT; }
  "return"            { return RETURN; }
  "throw"             { return THROW; }
  "switch"            { return SWITCH; }
  "where"             { return WHERE; }
  "while"             { return WHILE; }
  "Any"               { return ANY; }
  "as"                { return AS; }
  "await"             { return AWAIT; }
  "false"             { return FALSE; }
  "is"                { return IS; }
  "nil"               { return NIL; }
  "self"              { return INSTANCE_SELF; }
  "Self"              { return SELF_TYPE; }
  "super"             { return SUPER; }
  "throws"            { return THROWS; }
  "true"              { return TRUE; }
  "try"               { return TRY; }
  "_"                 { return WILDCARD; }

  "`" {Identifier} "`"  { return IDENTIFIER; }
  {Identifier}          { return IDENTIFIER; }
  {Integer}             { return INTEGER_LITERAL; }
  {Float}               { return FLOAT_LITERAL; }
  {Operator}            { return operator(); }
  "("                   { int[] open = interpolation(); if (open != null) open[1]++; return LPAR; }
  ")"                   { int[] open = interpolation(); if (open != null && open[1]-- == 0) { pop(); return INTERPOLATION_END; } return RPAR; }
  "{"                   { return LBRACE; }
  "}"                   { return RBRACE; }
  "["                   { return LBRACKET; }
  "]"                   { return RBRACKET; }
  "."                   { return DOT; }
  ","                   { return COMMA; }
  ":"                   { return COLON; }
  ";"                   { return SEMICOLON; }
  "@"                   { return AT; }
}

<STRING> {
  \" "#"*               { return endString(1, ISTRING_END); }
  \\ "#"*               { return escape(); }
  [^\\\"\r\n]+          { return ISTRING_CONTENT; }
  // An unclosed string ends at the line's end.
  {LineBreak}           { yypushback(yylength()); pop(); }
}

<MULTILINE> {
  \"\"\" "#"*           { return endString(3, IMULTILINE_STRING_END); }
  \\ "#"*               { return escape(); }
  [^\\\"\r\n]+ | \"     { return ISTRING_CONTENT; }
  {LineBreak}           { yybegin(MULTILINE_LINE_START); return TokenType.WHITE_SPACE; }
}

<MULTILINE_LINE_START> {
  [ \t]                 { return IMULTILINE_STRING_INDENT; }
  [^]                   { yypushback(yylength()); yybegin(MULTILINE); }
}

[^]                     { return TokenType.BAD_CHARACTER; }
