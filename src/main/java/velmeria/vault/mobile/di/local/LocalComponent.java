package velmeria.vault.mobile.di.local;

import velmeria.vault.mobile.containers.datastore.ApplicationDataStore;
import velmeria.vault.mobile.coredataapi.biometrics.BiometricsManager;
import velmeria.vault.mobile.coredataapi.device.DeviceInfo;
import velmeria.vault.mobile.coredataapi.device.DeviceSettings;
import velmeria.vault.mobile.coredataapi.device.DeviceStorage;
import velmeria.vault.mobile.coredbimpl.AppDatabase;

/**
 * The local component.
 */
public interface LocalComponent {

    /**
     * Returns an instance of [ApplicationDataStore]
     */
    ApplicationDataStore getDataStore();

    /**
     * Returns an instance of [DeviceSettings]
     */
    DeviceSettings getDeviceSettings();

    /**
     * Returns an instance of [DeviceInfo]
     */
    DeviceInfo getDeviceInfo();

    /**
     * Returns an instance of [DeviceStorage]
     */
    DeviceStorage getDeviceStorage();

    /**
     * Returns an instance of [BiometricsManager]
     */
    BiometricsManager getBiometricsManager();

    /**
     * Returns our app database.
     */
    AppDatabase getDatabase();



}
