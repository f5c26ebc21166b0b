/*
 * Holds the permission names to request. It is built once from the Builder, which stores the array
 * it is given as is.
 */
package locationconfig;

/**
 * The permissions the location tracker asks for before it listens.
 */
public class PermissionConfig {
    public final String[] permissions;

    private PermissionConfig(String[] permissions) {
        this.permissions = permissions;
    }

    public static class Builder {
        /**
         * Defaults to an empty array, so build() never passes null unless null is set explicitly.
         */
        private String[] permissions = new String[0];

        public Builder requiredPermissions(String[] permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * Same effect as requiredPermissions.
         */
        public Builder setPermissions(String[] permissions) {
            return requiredPermissions(permissions);
        }

        public PermissionConfig build() {
            return new PermissionConfig(permissions);
        }
    }
}
