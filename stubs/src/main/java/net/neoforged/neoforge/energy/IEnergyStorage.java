// Stand-in for NeoForge's IEnergyStorage (NeoForge isn't available here): Forge Energy in and out.
package net.neoforged.neoforge.energy;

/** Stored energy that may be received and extracted; simulate only reports the amount. */
public interface IEnergyStorage {
    int receiveEnergy(int amount, boolean simulate);

    int extractEnergy(int amount, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
