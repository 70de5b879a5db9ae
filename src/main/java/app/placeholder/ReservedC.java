package app.placeholder;

/**
 * 占位使用
 **/

public final class ReservedC {
}
