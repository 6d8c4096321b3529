/*
 * Maps an integer code to one of twenty-five static helper calls in the kit editor, play, premium,
 * settings, navigation and remote DTO classes, so one class covers many no-argument callbacks. The
 * code is final and read on every invoke, so an instance keeps calling the same helper. Whatever
 * that helper returns is handed back unchanged as an Object.
 */
package com.belnonia.instrument.features.create.edit;

import com.belnonia.instrument.core.navigation.LocalNavControllerKt;
import com.belnonia.instrument.core.remote.dto.Instrument;
import com.belnonia.instrument.core.remote.dto.KitDto;
import com.belnonia.instrument.core.remote.dto.KitWithPadsDto;
import com.belnonia.instrument.core.remote.dto.LoopDto;
import com.belnonia.instrument.core.remote.dto.ProfileDto;
import com.belnonia.instrument.core.remote.dto.RecordingDto;
import com.belnonia.instrument.features.play.audio.AudioTabContentKt;
import com.belnonia.instrument.features.play.instrument.InstrumentHeaderKt;
import com.belnonia.instrument.features.play.loops.LoopsTabContentKt;
import com.belnonia.instrument.features.premium.BuyPremiumScreenKt;
import com.belnonia.instrument.features.settings.SettingsCompositionLocalsKt;

/**
 * Shared capture-free no-argument lambda; [kind] selects the static
 * helper whose result is returned.
 */
public final class DefaultValueSupplier implements ra.a_2 {
    /**
     * Values 0 through 23 each pick one explicit case; every other value, negative ones included,
     * falls to the default branch.
     */
    public final int kind;

    public DefaultValueSupplier(int kind) { this.kind = kind; }

    @Override
    public final Object invoke() {
        // Example: kind 12 returns KitWithPadsDto.kitWithPadsSerializer(), while 24, 99 or -1 all
        // return InstrumentHeaderKt.noOpHandler(). Renumbering or reordering cases changes what
        // every existing code reaches.
        switch (kind) {
            case 0:
                return EditKitHeaderKt.emptyActionFour();
            case 1:
                return EditKitHeaderKt.emptyActionTwo();
            case 2:
                return EditKitHeaderKt.emptyActionThree();
            case 3:
                return EditKitHeaderKt.emptyActionFive();
            case 4:
                return EditKitHeaderKt.emptyActionSix();
            case 5:
                return LoopsTabContentKt.onAdDismissedWithoutReward();
            case 6:
                return BuyPremiumScreenKt.noOp();
            case 7:
                // Codes 7 and 8 both go to the settings locals class but call different helpers,
                // so they are not interchangeable.
                return SettingsCompositionLocalsKt.provideSettingsRepository();
            case 8:
                return SettingsCompositionLocalsKt.providePremiumRepository();
            case 9:
                return LocalNavControllerKt.defaultNavController();
            case 10:
                // Codes 10 through 15 call helpers on the remote DTO classes rather than UI
                // classes; callers must cast the returned Object to the type they expect.
                return Instrument.createSerializer();
            case 11:
                return KitDto.instrumentSerializer();
            case 12:
                return KitWithPadsDto.kitWithPadsSerializer();
            case 13:
                return LoopDto.loopSerializer();
            case 14:
                return ProfileDto.profileSerializer();
            case 15:
                return RecordingDto.instrumentSerializer();
            case 16:
                return AudioTabContentKt.createTabState();
            case 17:
                return InstrumentHeaderKt.noOpInit();
            case 18:
                return InstrumentHeaderKt.noOpAction();
            case 19:
                return InstrumentHeaderKt.noOpTrigger();
            case 20:
                return InstrumentHeaderKt.noOpCallback();
            case 21:
                return InstrumentHeaderKt.noOpDismissal();
            case 22:
                return InstrumentHeaderKt.noOpMenuAction();
            case 23:
                return InstrumentHeaderKt.noOpPlayback();
            default:
                return InstrumentHeaderKt.noOpHandler();
        }
    }
}
