/*
 * Immutable name/value pair with a required non-empty name and a nullable value, equal and hashed
 * by both fields.
 */
package unnamed;

public final class NameValue {

    private final String name;
    private final String value;

    public NameValue( String name, String value ) {
        // Rejecting null and empty names lets hashCode and equals use name without null checks.
        if( name == null || "".equals( name ) ) {
            throw new IllegalArgumentException( "invalid key" );
        }

        this.name = name;
        this.value = value;
    }

    public final String getName() { return this.name; }

    public final String getValue() { return this.value; }

    /**
     * A null value hashes as the name alone, so equal pairs always hash alike.
     */
    public final int hashCode() {
        if( this.value == null ) {
            return this.name.hashCode();
        } else {
            return this.name.hashCode() ^ this.value.hashCode();
        }
    }

    public final boolean equals( Object o ) {
        if( o instanceof NameValue ) {
            NameValue nv = (NameValue) o;
            // A null value equals only a null value.
            if( this.value == null ) {
                return this.name.equals( nv.name ) && nv.value == null;
            } else {
                // A null nv.value fails String.equals here, so it never equals a non-null value.
                if( !this.name.equals( nv.name ) || !this.value.equals( nv.value ) ) {
                    return false;
                }

                return true;
            }
        } else {
            return false;
        }
    }

}
