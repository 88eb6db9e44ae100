import fleet.com.intellij.lexer.Lexer;
import fleet.com.jetbrains.swift.lexer.SwiftLexer;
import java.nio.file.Files;
import java.nio.file.Path;

/** Lexes a Swift file and prints each token's type and text, one a line. */
public class LexSwift {
  public static void main(String[] args) throws Exception {
    String text = Files.readString(Path.of(args[0]));
    Lexer lexer = new SwiftLexer();
    lexer.start(text, 0, text.length(), 0);
    for (; lexer.getTokenType() != null; lexer.advance()) {
      System.out.println(lexer.getTokenType() + " " + text.substring(lexer.getTokenStart(), lexer.getTokenEnd()));
    }
  }
}
