/*
 * Stand-in for com.uber.sdk.android.rides.RideParameters of the Uber Android SDK (a ride service;
 * not served). The product and the pickup and drop-off points of a ride request.
 */
package com.uber.sdk.android.rides;

public class RideParameters {

    private final String productId;
    private final Double pickupLatitude;
    private final Double pickupLongitude;
    private final String pickupNickname;
    private final String pickupAddress;
    private final Double dropoffLatitude;
    private final Double dropoffLongitude;
    private final String dropoffNickname;
    private final String dropoffAddress;

    private RideParameters(Builder builder) {
        productId = builder.productId;
        pickupLatitude = builder.pickupLatitude;
        pickupLongitude = builder.pickupLongitude;
        pickupNickname = builder.pickupNickname;
        pickupAddress = builder.pickupAddress;
        dropoffLatitude = builder.dropoffLatitude;
        dropoffLongitude = builder.dropoffLongitude;
        dropoffNickname = builder.dropoffNickname;
        dropoffAddress = builder.dropoffAddress;
    }

    /**
     * Only the pickup coordinates can be read back here. The SDK's RideParameters also has getters
     * for the product, the drop-off point and the nicknames and addresses, which this stub stores
     * but never exposes.
     */
    public Double getPickupLatitude() {
        return pickupLatitude;
    }

    public Double getPickupLongitude() {
        return pickupLongitude;
    }

    public static class Builder {

        private String productId;
        private Double pickupLatitude;
        private Double pickupLongitude;
        private String pickupNickname;
        private String pickupAddress;
        private Double dropoffLatitude;
        private Double dropoffLongitude;
        private String dropoffNickname;
        private String dropoffAddress;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setPickupLocation(Double latitude, Double longitude, String nickname, String address) {
            pickupLatitude = latitude;
            pickupLongitude = longitude;
            pickupNickname = nickname;
            pickupAddress = address;
            return this;
        }

        public Builder setDropoffLocation(Double latitude, Double longitude, String nickname, String address) {
            dropoffLatitude = latitude;
            dropoffLongitude = longitude;
            dropoffNickname = nickname;
            dropoffAddress = address;
            return this;
        }

        public RideParameters build() {
            return new RideParameters(this);
        }
    }
}
