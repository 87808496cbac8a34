/*
 * Stand-in for the Prove (phone identity) SDK's com.prove.sdk.mobileauth.process.StartStep, which
 * no registry serves: the app's step that, given the device, asks its server for the URL the
 * device must open over its cellular connection.
 */
package com.prove.sdk.mobileauth.process;

import com.prove.sdk.core.AsyncResult;

public interface StartStep {

    AsyncResult<?> execute(Input input, AuthContext authContext);

    final class Input {
        private final DeviceDescriptor deviceDescriptor;

        public Input(DeviceDescriptor deviceDescriptor) {
            this.deviceDescriptor = deviceDescriptor;
        }

        public DeviceDescriptor getDeviceDescriptor() {
            return deviceDescriptor;
        }
    }

    final class DeviceDescriptor {
        private final String ip;

        public DeviceDescriptor(String ip) {
            this.ip = ip;
        }

        public String getIp() {
            return ip;
        }
    }
}
