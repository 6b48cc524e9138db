/*
 * A wizard page with one image: index 0 returns an onboarding drawable, and higher indices defer
 * to the base, which returns null and ends the content list. Next uses a Bluetooth-specific label,
 * while Skip keeps the base label.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.R;
import com.alsator.p865.valueObjects.ContainerBase;

public class ContainerWizardBluetoothTemplate extends ContainerWizardBaseTemplate {

    public ContainerWizardBluetoothTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    @Override
    protected Object wizardBaseTemplateGetContentAtIndex(int i) {
        switch (i) {
            case 0:
                return getContext().getResources().getDrawable(R.drawable.onboarding_2);
        }

        return super.wizardBaseTemplateGetContentAtIndex(i);
    }

    @Override
    protected int wizardBaseTemplateGetButtonTextNext() {
        return R.string.WizardBluetoothButtonNext;
    }

}
