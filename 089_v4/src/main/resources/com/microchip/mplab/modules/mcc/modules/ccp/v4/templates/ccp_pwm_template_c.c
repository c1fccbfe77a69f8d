/**
  ${pcgConfiguration.configuration.data.moduleName} PWM driver source for ${pcgConfiguration.selectedDevice}

${pcgConfiguration.disclaimer}
*/

<#assign d = pcgConfiguration.configuration.data>
<#assign n = pcgConfiguration.configuration.settings.modeName + pcgConfiguration.configuration.settings.instanceNumber>
#include <xc.h>
#include "${n?lower_case}.h"

<#list pcgConfiguration.configuration.settings.initializers as init>
void ${n}_${init.customName}(void)
{
    // duty cycle ${init.getAdditionalSettingOption("duty")}%, PWM frequency ${init.getAdditionalSettingOption("freq")}
<#list init.registers as reg>
    // <#list reg.settingsNameIterator as s>${s} ${reg.getSelectedOption(s)!""}; </#list>

    ${reg.name} = ${reg.value};
</#list>
<#list pcgConfiguration.configuration.settings.interruptList as i>

    // clear the interrupt flag and enable the interrupt
    ${i.flagName} = 0;
    ${i.enableBitName} = 1;
</#list>
}

</#list>
<#list pcgConfiguration.configuration.settings.interruptList as i>
void ${i.APIFunctionName}(void)
{
    // called by the interrupt manager: clear the interrupt flag
    ${i.flagName} = 0;
}

</#list>
void ${n}_LoadDutyValue(uint16_t dutyValue)
{
    // the 10-bit duty value, left-aligned: its high 8 bits, then its low 2 bits
    ${d.getRegisterForSettingByAlias("CCPRH").name} = (uint8_t) (dutyValue >> 2);
    ${d.getRegisterForSettingByAlias("CCPRL").name}bits.${d.getSettingByAlias("CCPRL").name} = dutyValue & 0x3;
}
