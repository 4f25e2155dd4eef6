/**
 * Declares integer constants in families marked by the letter after STAGE_, for use through the
 * interface name or by implementing it. Values repeat across families, so STAGE_A_4, STAGE_B_4 and
 * STAGE_C_4 are all 4, and a stored number cannot tell which family it came from. Values also
 * repeat within the F family: STAGE_F_1 and STAGE_F_3B are both 4. The number in a name does not
 * always match the value: STAGE_A_20 is 18, STAGE_B_11 is 10, STAGE_D_0 is 99 and STAGE_D_99 is 3,
 * so go by the value. As compile-time constants they are inlined into the code that uses them, so
 * changing one means recompiling those classes.
 */
public interface GameConstants {

    public final static int STAGE_A_4 = 4;
    public final static int STAGE_D_99 = 3;
    public final static int STAGE_B_10 = 5;
    public final static int STAGE_A_7 = 7;
    public final static int STAGE_B_5 = 6;
    public final static int STAGE_A_12 = 12;
    public final static int STAGE_A_21 = 21;
    public final static int STAGE_C_13 = 13;
    public final static int STAGE_A_8 = 8;
    public final static int STAGE_A_15 = 15;
    public final static int STAGE_A_9 = 9;
    public final static int STAGE_A_10 = 10;
    public final static int STAGE_A_14 = 14;
    public final static int STAGE_A_22 = 22;
    public final static int STAGE_A_11 = 11;
    public final static int STAGE_A_20 = 18;
    public final static int STAGE_A_1 = 1;
    public final static int STAGE_A_2 = 2;
    public final static int STAGE_A_19 = 19;
    public final static int STAGE_A_0 = 0;
    public final static int STAGE_B_1 = 1;
    public final static int STAGE_B_2 = 2;
    public final static int STAGE_B_3 = 3;
    public final static int STAGE_B_4 = 4;
    public final static int STAGE_B_5_ = 5;
    public final static int STAGE_B_6 = 6;
    public final static int STAGE_B_7 = 7;
    public final static int STAGE_B_8 = 8;
    public final static int STAGE_B_9 = 9;
    public final static int STAGE_B_11 = 10;
    public final static int STAGE_B_12 = 11;
    public final static int STAGE_B_13 = 12;
    public final static int STAGE_B_14 = 13;
    public final static int STAGE_B_15 = 14;
    public final static int STAGE_B_16 = 15;
    public final static int STAGE_B_17 = 16;
    public final static int STAGE_B_18 = 17;
    public final static int STAGE_B_19 = 18;
    public final static int STAGE_B_20 = 19;
    public final static int STAGE_B_21 = 20;
    public final static int STAGE_B_22 = 21;
    public final static int STAGE_C_0 = 0;
    public final static int STAGE_C_1 = 1;
    public final static int STAGE_C_2 = 2;
    public final static int STAGE_C_3 = 3;
    public final static int STAGE_C_4 = 4;
    public final static int STAGE_C_5 = 5;
    public final static int STAGE_C_6 = 6;
    public final static int STAGE_C_7 = 7;
    public final static int STAGE_C_8 = 8;
    public final static int STAGE_C_9 = 9;
    public final static int STAGE_C_10 = 10;
    public final static int STAGE_C_11 = 11;
    public final static int STAGE_C_12 = 12;
    public final static int STAGE_C_13_ = 13;
    public final static int STAGE_C_14 = 14;
    public final static int STAGE_C_15 = 15;
    public final static int STAGE_C_16 = 16;
    public final static int STAGE_C_17 = 17;
    public final static int STAGE_C_18 = 18;
    public final static int STAGE_D_0 = 99;
    public final static int STAGE_E_0 = 0;
    public final static int STAGE_E_1 = 1;
    public final static int STAGE_E_2 = 2;
    public final static int STAGE_E_3 = 3;
    public final static int STAGE_E_4 = 4;
    public final static int STAGE_E_5 = 5;
    public final static int STAGE_E_6 = 6;
    public final static int STAGE_E_7 = 7;
    public final static int STAGE_F_1 = 4;
    public final static int STAGE_F_2A = 1;
    public final static int STAGE_F_2B = 2;
    public final static int STAGE_F_3A = 3;
    public final static int STAGE_F_3B = 4;
    public final static int STAGE_F_4A = 2;
    public final static int STAGE_F_4B = 3;
    public final static int STAGE_F_6 = 6;
    public final static int STAGE_F_7 = 7;

}
