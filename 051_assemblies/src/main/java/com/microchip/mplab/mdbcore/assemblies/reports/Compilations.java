/*
 * Derives a 16-byte AES key from an xPIC device description during construction, then uses it to
 * decrypt data in StreamData and to run a round-trip check in DigestInfo. ParseData starts a chain
 * that calls DetermineLimits, then GetHasFamilies, then Confirm, then PrepareInfo; each step
 * writes fixed slots of the shared ExtractedData array. The chain only runs when the device has a
 * main partition. Both cipher methods catch every exception: DigestInfo then returns false and
 * StreamData returns null.
 */
package com.microchip.mplab.mdbcore.assemblies.reports;

import com.microchip.crownking.Pair;
import com.microchip.crownking.mplabinfo.FamilyDefinitions;
import com.microchip.mplab.crownkingx.xMemoryPartition;
import com.microchip.mplab.crownkingx.xPIC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.w3c.dom.Node;

public class Compilations 
{
    xPIC Pic;
    /**
     * Key bytes shared by every step of the derivation chain; ParseData sizes it to 16 bytes,
     * which gives AES-128.
     */
    private byte[] ExtractedData;
    
    public Compilations(xPIC Pic)
    {
        this.Pic = Pic;
        // Pic must be assigned first, because GetHasFamilies and PrepareInfo read the field rather
        // than the parameter.
        ParseData(Pic);
    }
    
    // Encrypts a fixed block and checks that the accumulator hands it back unchanged
    public boolean DigestInfo(Accumulate Out,Accumulate In)
    {
        boolean RetVal = false;
        try
        {
            int i = 0;            
            byte[] Terms = {0x33,(byte)0x89,0x04,0x50,0x19,0x22,(byte)0xCC,(byte)0xE9,
            0x63,(byte)0x97,0x55,(byte)0x83,0x33,0x12};
            SecretKeySpec key = new SecretKeySpec(ExtractedData, "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] result = cipher.doFinal(Terms);          
            // Out receives the ciphertext and In; the answer must begin with the original
            // plaintext bytes. A shorter or null answer throws inside the loop and ends in false.
            byte[] Answer = Out.TallyData(result,In);
            for(byte B1:Terms)
            {
                if(Answer[i++]!=B1)
                    throw new Exception();
            }                         
            RetVal = true;
        }
        catch(Exception Ex)
        {
            RetVal = false;
        }
        return(RetVal);
    }  
    
    public byte[] StreamData(byte[] Data)
    {        
        byte[] RetVal = null;
        try
        {       
            SecretKeySpec key = new SecretKeySpec(ExtractedData, "AES");
            // The plain "AES" transformation uses the JCE provider default mode and padding, so
            // Data must be a complete padded ciphertext from the same key.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            RetVal = cipher.doFinal(Data);          
        }
        catch (Exception Ex)
        {
            RetVal = null;
        }
        return(RetVal);
    }
    
    // Builds the key bytes from the device description
    private void ParseData(xPIC Pic)
    {
        int i = 32;
        String Temp = "";
        int x, y,Offset = 1;
        boolean FirstTime = true;
        ArrayList<Integer> AI = new ArrayList<Integer>();
        xMemoryPartition Partition = null;
        // Runs i - 16 = 16 times, so AI and the key array get 16 entries.
        for (y = 0; y < i - 16; y++)
        {
            AI.add(y);
        }
        if (ExtractedData == null || ExtractedData.length == 0)
        {
            ExtractedData = new byte[AI.size()];     
        }
        // Without a main partition none of the derivation steps run.
        if ((Partition = Pic.getMainPartition()) != null)
        {
            List<Node> TL = Partition.getDCRRegions();            
            ExtractedData[i - 32] = (byte)++i;
            int Len = 0;
            if (TL != null)
            {
                Len = TL.size();
            }
            if (Len <= 0)
            {
                Len = 1;
            }
            for (x = 0; x < Len; x++)
            {
                i += 39; 
                if(TL!=null && TL.size()>0)
                    Temp = TL.get(0).getNodeValue();
                // Only the first pass writes a byte, and both branches write index 1: x + Offset
                // with x = 0, or ++x from 0. The second branch also advances x, so one loop pass
                // is skipped.
                if (FirstTime)
                {
                    if (Temp != null && Temp.isEmpty())
                    {
                        ExtractedData[x + Offset] = (byte)--i;
                    }
                    else
                    {
                        ExtractedData[++x] = (byte)--i;
                    }
                    FirstTime = false;
                }
            }
            // Fills indices 2 and 3 and starts the GetHasFamilies, Confirm and PrepareInfo chain.
            DetermineLimits(Partition,ExtractedData);
            if (Pic.first() != null)
            {
                i++;
            }
            if (i > 10 && i < Len)
            {
                AI.get(AI.size() - 1);
                tSize = i;
            }
            FormObjects(0, Arrays.copyOf(ExtractedData, ExtractedData.length));
        }
    }
    
    private void DetermineLimits(xMemoryPartition Partition, byte[] Data)
    {
        Pair<Long,Long> PairVal;        
        long Start = 0xf0,End = 0xff;
        if ((PairVal = Partition.getMagicEEDataRange()) != null)
        {
            End = PairVal.second;
            // End was just set to the range's second value, so the difference is zero and Start is
            // 0xf0 plus 7 whatever the range holds.
            Start += PairVal.second - End + 7;
            Data[2] = (byte)Start;
        }
        else
        {
            Start = End - 8 + Data[2];
            Data[2] = (byte) Start;
        }
        PairVal = Partition.getInstRange();
        // Data[0] is a signed byte; when it is zero or negative the loop does not run and index 3
        // is taken from the initial End. Otherwise End finishes at 80 + Data[0] - 1.
        for(int i = 0; i < Data[0]; i++)
        {
            if(PairVal!=null)
            {
                PairVal.first = PairVal.first - 1;
                if(PairVal.first < End)
                    Start = End;
            }
            End = 80 + i;
        }
        Data[3] = (byte)(End + 1);
        GetHasFamilies();
    }
    
    private void GetHasFamilies()
    {
        byte [] temp = new byte[3];
        int Size = 1,LeftOver = 0;
        if(Pic!=null)
        {
            FamilyDefinitions.SubFamily SF = Pic.getSubFamily();
            if ((SF = Pic.getSubFamily()) != null)
            {
                if(SF.equals(FamilyDefinitions.SubFamily.UNKNOWN))
                    temp[0] = (byte) SF.ordinal();
                if(SF.equals(FamilyDefinitions.SubFamily.Baseline) || SF.equals(FamilyDefinitions.SubFamily.BaselineEnh))
                    Size = (int)Pic.getBankSize();
            }
            temp[0] = (byte) temp.length;
            // temp[0] starts at 3, the array length, and is raised to exactly 9.
            while (temp[0] < 9)
            {
                ++temp[0];
            }             
            FormObjects(1, Arrays.copyOf(temp, temp.length));
            temp[1] = (byte) (temp[0] + 0x90);
            int Index;
            // Size % 2 is 1 for odd and 0 for even sizes, so Index is 2 in both cases; only a
            // negative odd Size gives 1.
            if ((LeftOver = Size % 2) > 0)
            {
                Index = LeftOver + 1;
            }
            else
            {
                Index = LeftOver + 2;
            }
            temp[Index] = 0x43;
            // Copies the three temp bytes into key indices 4 to 6.
            System.arraycopy(temp, 0, ExtractedData, 4, temp.length);
            Confirm((byte)(temp[Index] / 3));
            if(Pic.hasEDS())
                tSize -= LeftOver;
        }
    }
    
    private void FormObjects(int Val, byte[] Buf)
    {
        ArrayList<Byte> Temp = new ArrayList<>();
        boolean Error = false;
        String Msg = "";
        byte[] TempByte = this.ExtractedData;
        int Offset = 0xc;
        
        for(byte B1:Buf)
        {
            Temp.add(B1);
        }
        if(Temp.size()!=Val)
            Error = true;
        int i = 0;
        // Buf must be longer than Val. The signed byte taken from index 2 is stepped down until it
        // is no greater than index 3.
        Buf[Val] = this.ExtractedData[2];
        while(Buf[Val]>this.ExtractedData[3]) { --Buf[Val];}
        byte Hold = TempByte[this.ExtractedData.length-1];
        this.ExtractedData[TempByte.length-1] = TempByte[TempByte.length-2];
        if(Hold>=0 || Hold<0)
            this.ExtractedData[TempByte.length-1] = Hold;            
        for(byte B1:TempByte)
        {
            if(B1>Offset)
                this.ExtractedData[i] = B1;
            ++i;
        }
        if(i>Temp.size())
        {
            Error = true;
            Msg = "Unable to determine size";
        }
    }
    
    private void Confirm(byte Val)
    {
        byte[] temp = null;
        ExtractedData[7] = Val;
        ExtractedData[8] = ExtractedData[7];
        int x = 0;   
        ArrayList<Integer> Hold = new ArrayList<>(ExtractedData.length);
        Integer[] tempInt = null;
        byte[] NewBuf = new byte[12];
        
        // Hold collects 0 to 8, then i * 3 for i from 9 to 15, so it has 16 entries ending in 45.
        // Index 8 is incremented 175 times and wraps as a byte.
        for(int i = 0; i < 175; i++)
        {
            ++ExtractedData[8];
            if(x<9)
            {
                Hold.add(x);
                ++x;
            }
            else
                if(i<ExtractedData.length)
                {
                    Hold.add(i * 3);
                }
        }
        if(Val>ExtractedData[8])
        {
            Val *= 4;
            byte[] T = {Val};
            temp = Arrays.copyOf(T, T.length);
        }
        if(temp!=null)
        {
            ExtractedData[x++] = temp[0];
            FormObjects(1,NewBuf);
        }
        tempInt = new Integer[Hold.size()];
        Hold.toArray(tempInt);
        // With the branch above skipped, x is 9, so index 10 gets Hold[15] and index 11 gets
        // Hold[5] times index 0.
        ExtractedData[++x] = (byte)tempInt[ExtractedData.length-1].intValue();
        ExtractedData[++x] = (byte) (tempInt[ExtractedData.length-x].intValue()* ExtractedData[0]);
        
        PrepareInfo(ExtractedData,Hold.size());
    }
    
    private void PrepareInfo(byte Data[],int Val)
    {
        long Lat = 0;
        int i = 0;
        int NumBanks = 0;
        try
        {
            // If reading the programming info throws, Lat and NumBanks stay 0.
            Lat =  Pic.getProgramming().getCfgLatches() % 3;
            if(Pic.getStackPointerIsSFR())
            NumBanks = 1;
        }
        catch(Exception Ex){}
        // Called with Val equal to the key length 16 and Lat between 0 and 2, so this test holds
        // and slots 13 and 14 are written.
        if(Val>=(Data.length-Lat))
            Data[Val-3] = (byte)(ExtractedData[4]*10);
        Data[Val-2] = (byte)(Data[Val-3]*Val);
        for(byte B1:Data)
        {
            ++i;
            // Only the final slot is rewritten, using its index and the array length.
            if(i==Data.length-1)
            {
                if(NumBanks>0)
                  Data[i] = (byte)(i+ExtractedData.length*7);
                else
                   Data[i] = (byte)((i+ExtractedData.length*7)+NumBanks);
            }
        }        
    }
    long tSize = 0;    
}
