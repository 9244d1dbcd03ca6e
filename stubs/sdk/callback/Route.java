// Stand-in for the HTTP client's route: the address a connection was made to.
package sdk.callback;

public final class Route {
    public final Address address;

    public Route(RequestWrapper.Url url) {
        this.address = new Address(url);
    }

    public static final class Address {
        public final RequestWrapper.Url url;

        public Address(RequestWrapper.Url url) {
            this.url = url;
        }
    }
}
