/*
 * Adds no members to WeChatBaseListener; it only names that type.
 */
package unnamed;

public interface WeChatDelegate extends WeChatBaseListener {}
