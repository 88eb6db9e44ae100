/*
 * Builds the Swift lexer as a chain under look-ahead lexing: a Flex scanner that tells bare-slash
 * regex literals from operators, then a multiline-string indent stripper, then a merging layer
 * that joins consecutive same-type whitespace, comment, string-content and regex-content tokens
 * into one token.
 */
package fleet.com.jetbrains.swift.lexer;

import fleet.com.intellij.lexer.FlexAdapter;
import fleet.com.intellij.lexer.Lexer;
import fleet.com.intellij.lexer.LookAheadLexer;
import fleet.com.intellij.lexer.MergingLexerAdapter;
import fleet.com.intellij.psi.TokenType;
import fleet.com.intellij.psi.tree.TokenSet;
import fleet.com.jetbrains.swift.SwiftParserTypes;

public class SwiftLexer extends LookAheadLexer {
  public SwiftLexer() {
    this(new SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer.DefaultSnippetParser());
  }

  public SwiftLexer(SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer.SnippetParser parser) {
    this(new FlexAdapter(new SwiftBareSlashRegexFromOperatorDifferentiatingSwiftLexer(parser) {
      @Override
      public void reset(CharSequence buf, int start, int end, int initialState) {
        // onReset is called before the superclass reset, on every reset of the Flex scanner.
        onReset();
        super.reset(buf, start, end, initialState);
      }
    }));
  }

  /**
   * A subclass can pass another scanner here, and it still gets the stripping and merging layers.
   */
  protected SwiftLexer(Lexer flexLexer) {
    super(new MergingLexerAdapter(new SwiftMultilineStringIndentStrippingLexer(flexLexer), TokenSet.create(TokenType.WHITE_SPACE, SwiftParserTypes.EOL_COMMENT, SwiftParserTypes.BLOCK_COMMENT,
                                                                                                            SwiftParserTypes.ISTRING_CONTENT, SwiftParserTypes.REGEX_CONTENT)));
  }
}
