/*
 * Wraps one markdown AST node as a block, with equals, hashCode and toString all delegating to
 * that node, so two CodeBlocks are equal exactly when their nodes are equal.
 */
package unnamed;

import com.swmansion.enriched.markdown.parser.MarkdownASTNode;

public final class CodeBlock implements BlockNode {
    public final MarkdownASTNode node;

    /**
     * The node is stored unchecked; with a null node, hashCode and equals against another
     * CodeBlock throw NullPointerException.
     */
    public CodeBlock(MarkdownASTNode markdownASTNode) {
        this.node = markdownASTNode;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CodeBlock) {
                CodeBlock codeBlock = (CodeBlock) other;
                if (this.node.equals(codeBlock.node)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.node.hashCode();
    }

    public String toString() {
        return "CodeBlock(node=" + this.node + ")";
    }
}
