/*
 * Adapts the shared debugger base to this tool. The constructor sets trace strings, version-string
 * offsets, the jar name and the FPGA image format. The overrides supply the init command code, the
 * delay after AP init and the board self test. The self test opens an operation and asks the user
 * to confirm. It then sends the test command and decodes the returned 16-bit mask into one message
 * per test line. EndOperation always runs in the finally block.
 */
package com.microchip.mplab.mdbcore.ICD3Tool;

import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolBase;
import com.microchip.mplab.mdbcore.RealICETool.RIDbgToolCommandInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIMessagesInterface;
import com.microchip.mplab.mdbcore.RealICETool.RIResourceAssemblerInterface;
import com.microchip.mplab.mdbcore.RealICETool.utils.RIExceptions;

import java.awt.Color;

public class ICD3DbgToolBase extends RIDbgToolBase {

    public ICD3DbgToolBase(RIDbgToolCommandInterface CommandInterface, RIMessagesInterface Messages, RIResourceAssemblerInterface ResAssembler) {
        super(CommandInterface, Messages, ResAssembler);

        //set the debug strings
        EnterFunc = "ENTERING: com.microchip.mplab.mdbcore.RealICETool.ICD3DbgToolBase.";
        ExitFunc = "EXITING: com.microchip.mplab.mdbcore.RealICETool.ICD3DbgToolBase.";
        //set the correct version string positions
        APVerPos = 10;
        RSVerPos = 7;
        FPGAVerPos = 13;
        //Set the correct jarfile
        ToolJarFile = "ICD3.jar";
        FPGAIsBinary = false;
    }


    @Override
    protected short GetInitCommCommand() {
        return 0x29;
    }

    /*
     * Runs the self test operation to check the reliability of the board
     */
    @Override
    protected void RunSelfTestBoard() {
        // Test state: 1 means all passed so far, 2 means the current test failed, and 3 means the
        // remaining tests were not run.
        int TestRes = 1;
        short Result = 0;
        String[] TestMsgIDsFailure = {BaseMessages.GetString("IDS_ST_CLKWRITE_ERR"), BaseMessages.GetString("IDS_ST_DATWRITE_ERR"), BaseMessages.GetString("IDS_ST_CLKREAD_ERR"), BaseMessages.GetString("IDS_ST_DATREAD_ERR"), BaseMessages.GetString("IDS_ST_LVP_ERR"), BaseMessages.GetString("IDS_ST_MCLR_ERR")};
        String[] TestMsgIDsNoTest = {BaseMessages.GetString("IDS_ST_CLKWRITE_NO_TEST"), BaseMessages.GetString("IDS_ST_DATWRITE_NO_TEST"), BaseMessages.GetString("IDS_ST_CLKREAD_NO_TEST"), BaseMessages.GetString("IDS_ST_DATREAD_NO_TEST"), BaseMessages.GetString("IDS_ST_LVP_NO_TEST"), BaseMessages.GetString("IDS_ST_MCLR_NO_TEST")};
        String[] TestMsgIDsSuccess = {BaseMessages.GetString("IDS_ST_CLKWRITE_SUCCESS"), BaseMessages.GetString("IDS_ST_DATWRITE_SUCCESS"), BaseMessages.GetString("IDS_ST_CLKREAD_SUCCESS"), BaseMessages.GetString("IDS_ST_DATREAD_SUCCESS"), BaseMessages.GetString("IDS_ST_LVP_SUCCESS"), BaseMessages.GetString("IDS_ST_MCLR_SUCCESS")};
        // Failure bit for each test, in the same order as the three message arrays.
        int[] Tests = {0x0010, 0x0020, 0x0040, 0x0080, 0x0200, 0x0400};
        // Reply buffer; BufToShort turns its leading bytes into the result mask.
        byte[] Buf = new byte[8];

        try {
            // Returning here still runs the finally block, so EndOperation is called even when
            // BeginOperation fails.
            if (!BeginOperation()) {
                return;
            }
            //prompt the user to verify continue
            if (BaseMessages.RaiseDialog(12, "", "", BaseMessages.GetString("ENSURE_SELF_TEST_READY")) == 0) {
                //then we can run the self test.
                int CommandResult = Commands.RunSelfTestBoard(Buf);
                // Result is only read on a zero return, and a positive return leaves it at 0, so
                // every test is then reported as passed.
                if (CommandResult == 0) {
                    Result = Con.BufToShort(Buf);
                }
                // A negative return jumps to the catch, which prints the command-failed message.
                if (CommandResult < 0) {
                    throw new RIExceptions();
                }
                //Now Parse the results
                for (int i = 0; i < Tests.length; i++) {
                    // The first set bit marks its test as failed, and the next pass moves to state
                    // 3. For example, Result 0x0040 reports tests 0 and 1 as passed, test 2 as
                    // failed and tests 3 to 5 as not tested, and the summary says not completed.
                    if (TestRes == 2) {
                        TestRes = 3;
                    } else if (TestRes != 3 && (Result & Tests[i]) != 0) {
                        TestRes = 2;
                    }
                    if (TestRes == 1) {
                        BaseMessages.OutputMessage(Color.BLACK, TestMsgIDsSuccess[i], true);
                    } else if (TestRes == 3) {
                        BaseMessages.OutputMessage(TestMsgIDsNoTest[i], true);
                    } else {
                        BaseMessages.OutputErrorMessage(TestMsgIDsFailure[i], true);
                    }
                }
                //If we get here, command OK, output final message
                if (TestRes == 1) {
                    OutputMessage("IDS_SELF_TEST_BOARD_PASSED", true);
                } else {
                    BaseMessages.OutputErrorMessage("IDS_TEST_NOT_COMPLETED", true);
                }
            }


        } catch (RIExceptions RIEx) {

            BaseMessages.KeyOutputErrorMessage("IDS_SELF_TEST_BOARD_COMMAND_FAILED", true);

        } finally {
            EndOperation();
        }
    }


    /*
     * ICE dependent function. This specifies any additional delays for the
     * specific derived classes
     */
    @Override
    protected void SetPostAPInitDelay() {

        // Extra delay the base applies after AP initialisation.
        PostAPInitDelay = 8000;
    }
}
