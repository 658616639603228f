package base;

/**
 * Root class of the flow values; holds nothing itself.
 */
public class BaseValue {
}
