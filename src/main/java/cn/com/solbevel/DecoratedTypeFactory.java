package cn.com.solbevel;

/**
 * Factory for {@link DecoratedType} instances.
 * 
 */
public class DecoratedTypeFactory {

    /**
     * Creates a decorated type from the given string.
     * 
     * @param decorate The string to create the type from.
     * @return A new {@link DecoratedType}.
     */
    public static DecoratedType create(String decorate) {
        // Always builds a new instance; nothing is cached.
        return new DecoratedType(decorate);
    }
}
