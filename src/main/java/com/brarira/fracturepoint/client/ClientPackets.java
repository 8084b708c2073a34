/*
 * Sends a decoded network message on the client to the matching client subsystem, chosen by the
 * message's runtime type. Battery level and vision messages go to vision state, and plate hits go
 * to hit feedback. Visor wipes and visor animations go to visor effects, and phantom messages go
 * to the first-person phantom hand and third-person animation. A message of any other type falls
 * through and is ignored.
 */
package com.brarira.fracturepoint.client;

import com.brarira.fracturepoint.client.gui.PlateHitFeedback;
import com.brarira.fracturepoint.client.hand.VisorAnimations;
import com.brarira.fracturepoint.client.vision.VisionClient;
import com.brarira.fracturepoint.network.FPNetwork;

import net.minecraft.client.Minecraft;

public final class ClientPackets {

    private ClientPackets() {}

    public static void handle(Object message) {
        if (message instanceof FPNetwork.BatteryLevel level) {
            VisionClient.setLiveEnergy(level.energy());
        } else if (message instanceof FPNetwork.VisionOff) {
            VisionClient.forceOff();
        } else if (message instanceof FPNetwork.PlateHit hit) {
            PlateHitFeedback.hit(hit.front(), hit.strength(), hit.broke());
        } else if (message instanceof FPNetwork.VisionState state) {
            VisionClient.setGlowing(state.entityId(), state.on());
        } else if (message instanceof FPNetwork.VisorWiped wiped) {
            com.brarira.fracturepoint.client.gui.VisorWeather.playWipe(wiped.entityId());
        } else if (message instanceof FPNetwork.VisorAnimation animation) {
            VisorAnimations.start(animation.entityId(), animation.open(), animation.toggleTick());
        } else if (message instanceof FPNetwork.Phantom phantom) {
            // A phantom message can target any entity. The first-person phantom hand is started or
            // cleared only when the id matches the local player; third-person animation applies to
            // whichever entity the id names.
            boolean self = Minecraft.getInstance().player != null
                    && Minecraft.getInstance().player.getId() == phantom.entityId();
            // An empty stack means stop. Both third-person paths are stopped for that entity,
            // whichever one was playing.
            if (phantom.stack().isEmpty()) {
                if (self) {
                    com.brarira.fracturepoint.client.hand.PhantomHand.clear();
                }
                com.brarira.packengine.client.anim.ThirdPersonAnimations.stop(phantom.entityId());
                com.brarira.packengine.client.PackEngineRig.stopOn(phantom.entityId());
            } else {
                if (self) {
                    com.brarira.fracturepoint.client.hand.PhantomHand.start(
                            phantom.stack(), phantom.animation(), phantom.duration());
                }
                // Only PackEngine items animate in third person. Definitions with an
                // autoThirdPerson setting play through the rig with an extra argument of 2; all
                // others use the plain third-person animation player.
                if (phantom.stack().getItem() instanceof com.brarira.packengine.common.item.PackEngineItem item) {
                    if (item.getDefinition().autoThirdPerson() != null) {
                        com.brarira.packengine.client.PackEngineRig.playOn(
                                phantom.entityId(), item, phantom.animation(), 2);
                    } else {
                        com.brarira.packengine.client.anim.ThirdPersonAnimations.play(
                                phantom.entityId(), item, phantom.animation());
                    }
                }
            }
        }
    }
}
