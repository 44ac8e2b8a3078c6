/*
 * Detects the start and end of jumps from a stream of sensor frames and runs a state machine over
 * them. processSample is called once per new pair of frames. It keeps rolling windows and queues
 * each pair for 300 calls, so every check on a processed frame can also see the samples that
 * follow it. While waiting, checkMatchStart looks for a start. Once one is found, detectStart
 * searches back for the precise start frame and replays integrateSample and trackVelocityWave from
 * that frame. Afterwards, threshold triggers, checked either by scores or by a small sigmoid
 * network, end the jump through recordEvent. Most windows and timers are static, so every instance
 * shares them.
 */
package app.jump;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.logging.Level;
import enums.EnumIndices;
import app.util.AppUtils;

/**
 * Detection runs on an instance bound to one HeightCalculator. The sample windows, crossing times,
 * peak rate, timeout and model are static, so every instance reads and writes the same values.
 */
public final class JumpDetector {
    /**
     * Model table keyed by name; only the "nn" entry is read. The end network in processSample
     * needs at least 66 weights in each hidden row and, in output row 0, one weight per hidden
     * unit plus one for the bias.
     */
    public static final HashMap<String, MatrixConfig> models = new HashMap<>();
    /**
     * Capacity of every rolling window and length of the samplePairs delay. A processed frame is
     * 299 calls old, so zSamples and speedWindow, which take incoming samples, hold what comes
     * after it.
     */
    public static final int windowSize = 300;
    /**
     * FIFO of (newer, older) frame pairs. Detection runs only on the pair taken from the head once
     * 300 are queued.
     */
    public static final ArrayList<SamplePair> samplePairs = new ArrayList<>();
    /**
     * Smoothed barometric values of processed frames with sentinel markers mixed in for crossings.
     * It is capped at 2000 entries, so when crossings are dense the window covers fewer frames.
     */
    public static final ArrayList<Double> peakMarks = new ArrayList<>();
    /**
     * Exponentially smoothed count of sign-change markers in peakMarks, refreshed every 50
     * processed frames; 0 means it has not been seeded yet.
     */
    public static double smoothedPeakRate = 0.0;
    /**
     * An initVelo above this confirms a jump early and is one of the conditions for the timeout
     * after an end in recordEvent.
     */
    public static final double initVeloThreshold = 300.0;
    /**
     * frameTime of the last frame whose velocity.x exceeded 4; the board start needs it within
     * 2200.
     */
    public static long lastHighGravTime = 0L;
    /**
     * frameTime of the last turn of velocity.x from non-negative to negative; the board start
     * needs it within 2000, and each turn re-arms boardChecked.
     */
    public static long lastNegWaveTime = 0L;
    /**
     * frameTime of the last upward energy crossing. trackVelocityWave skips peak tracking for
     * frames before it, and the board start clears it to 0.
     */
    public static long lastCrossTime = 0L;
    /**
     * Second crossing level, copied from initPosZPeak. detectStart does not clear it, so a level
     * from an earlier jump keeps counting while it stays non-zero.
     */
    public static double crossThreshold = 0.0;
    /**
     * Raw barometric values of the newest 300 incoming samples. Once full, index 0 is the frame
     * being processed and higher indices are the frames after it.
     */
    public static final ArrayList<Double> zSamples = new ArrayList<>();
    /**
     * velocity.x of incoming samples, added only while placement is Board; the board end check
     * reads its first 50 entries.
     */
    public static final ArrayList<Double> gravSamples = new ArrayList<>();
    /**
     * velocity.z of incoming samples, Board only; its mean gives the upsideDown score.
     */
    public static final ArrayList<Double> gyroSamples = new ArrayList<>();
    /**
     * Raw barometric values of processed frames. The last entry is the current frame and earlier
     * ones are its past, which complements the look-ahead in zSamples.
     */
    public static final ArrayList<Double> rawBaroSamples = new ArrayList<>();
    /**
     * A jump whose maxHeight or maxPosZEarly stays below this counts as small. Small jumps allow
     * an early LPLINEZ trigger and an end that skips the network.
     */
    public static final double jumpThreshold = 4.0;
    /**
     * Filled by the first construction that finds both this list and models empty.
     */
    public static final ArrayList<String> sessionIds = new ArrayList<>();

    /**
     * Number of processed frames for which processSample skips all detection. A qualifying end
     * sets it to 200 and Abort clears it.
     */
    public static int timeoutTicks = 0;
    /**
     * Frames map keyed by timestamp, read for size gates, the look-back in detectStart and the
     * 700–750 look-back of the CCPZ trigger.
     */
    public HeightCalculator session = null;
    /**
     * Detection state:
     * 1 = waiting for a jump start
     * 2 = jump in progress, looking for its end
     * 3 = no start found or jump aborted
     * 4 = jump end detected
     */
    public int state = 1;
    /**
     * Every recorded event is appended here, including events that leave state unchanged; a
     * StartMatch during state 2 clears it.
     */
    public final ArrayList<MatchEvent> events = new ArrayList<>();
    /**
     * Largest posZ (accelerationEstimate) from integrateSample since the last detectStart; it is
     * the divisor in the timeout rule.
     */
    public double maxHeight = 0.0;
    /**
     * Like maxHeight but counts only frames with timeInJump below 4000; it gates the small-jump
     * shortcut to an end.
     */
    public double maxPosZEarly = 0.0;
    /**
     * Key of the processed frame minus startEpochs[0], or 0 when no start is held; every time gate
     * on triggers compares against this.
     */
    public long timeInJump = 0L;
    /**
     * Candidate start keys; only index 0 is used as the start of the jump.
     */
    public final ArrayList<Long> startEpochs = new ArrayList<>();
    /**
     * Key of the first end-type event handled in state 2; it is set only while still 0.
     */
    public long endEpoch = 0L;
    /**
     * Sum of positive distance values over the first positive wave, frozen once volumeRegistered
     * is set. For example, 0.5, 1.2, 0.8 followed by a negative value gives 2.5.
     */
    public double initVelo = 0.0;
    /**
     * Largest energy seen after the crossing until peakRegistered is set. While non-zero,
     * checkMatchStart uses it as the crossing level.
     */
    public double initPosZPeak = 0.0;
    public boolean volumeRegistered = false;
    public boolean peakRegistered = false;
    /**
     * Count of consecutive frames with falling energy; any rise resets it to 0.
     */
    public int peakCounter = 0;
    /**
     * Frames processed in state 2; above 2500 the jump is aborted. It is reset on every frame
     * spent in state 1.
     */
    public int sampleCount = 0;
    /**
     * Count of sign-change markers in the last peakMarks window. detectStart sets it to 99 as a
     * sentinel, which forces a recount and blocks the confirmation rules based on it.
     */
    public double freqDrop = 0.0;
    /**
     * Count of ±0.5 crossing markers in the same window; detectStart also sets it to the 99
     * sentinel.
     */
    public double negWaveCount = 0.0;
    /**
     * Frames left before the window recount is due again without a new crossing.
     */
    public int cooldownPeak = 0;
    /**
     * Frames left before the next smoothedPeakRate update.
     */
    public int cooldownFreq = 0;
    /**
     * Set at most once in the first 3500 of a jump, and cleared by detectStart. It disables the
     * drift abort, blocks the board start and is required for the timeout.
     */
    public boolean confirmed = false;
    /**
     * Crossing level for the start check. Each call sets it by placement and then overrides it
     * with initPosZPeak when that is non-zero.
     */
    public double threshold = 0.5;
    /**
     * Energy must be below this for the peak to be fixed and for the lplinez and velocity
     * look-back checks in detectStart.
     */
    public double lowThreshold = 0.5;
    /**
     * Makes the board start test run once per negative velocity.x wave, even when the test rejects
     * the start.
     */
    public boolean boardChecked = false;
    /**
     * Energy of the newest 300 incoming samples; a zero crossing in it means one is about to
     * happen after the processed frame.
     */
    public final ArrayList<Double> speedWindow = new ArrayList<>();
    /**
     * Energy of processed frames only, so it holds past values; the network reads entries 124 to
     * 25 frames back.
     */
    public final ArrayList<Double> posZWindow = new ArrayList<>();
    /**
     * Board trigger cooldown in processed frames, shared by the linez and frequency triggers.
     */
    public int linezCooldown = 0;
    public final ArrayList<String> notes = new ArrayList<>();
    /**
     * Non-board LINE trigger cooldown, 50 frames.
     */
    public int linezHitCooldown = 0;
    /**
     * Non-board LPLINEZ trigger cooldown, 50 frames.
     */
    public int lplinezCooldown = 0;
    /**
     * Set by a non-board upward energy crossing; it lets later LPLINEZ triggers through regardless
     * of time.
     */
    public boolean posZHit = false;
    /**
     * Non-board CCPZ trigger cooldown, 50 frames.
     */
    public int ccpzCooldown = 0;

    public JumpDetector(HeightCalculator heightCalculator) {
        session = heightCalculator;
        // The shared model is created only by the first construction; later instances reuse it.
        if (models.size() == 0) {
            models.put("nn", new MatrixConfig());
            // Each addFourStrings call below adds four identifiers, so the list is built in groups
            // of four.
            if (sessionIds.size() == 0) {
                String token = SessionUploader.accessToken;
                AppUtils.addFourStrings(sessionIds, "20230128_RDH_CPT_TRAINING_SUB_ALIGNED|1674911274000", "20230128_RDH_CPT_TRAINING_SUB_ALIGNED|1674912651600", "20230128_RDH_CPT_TRAINING_SUB_ALIGNED|1674911654500", "riderafeb2024|1708953372576");
                AppUtils.addFourStrings(sessionIds, "riderafeb2024|1708953442744", "riderafeb2024|1708954079392", "riderafeb2024|1708954150263", "riderafeb2024|1708954222245");
                AppUtils.addFourStrings(sessionIds, "riderafeb2024|1708954382900", "riderafeb2024|1708954527692", "riderafeb2024|1708954621331", "riderafeb2024|1708954708311");
                AppUtils.addFourStrings(sessionIds, "riderafeb2024|1708954773231", "riderafeb2024|1708954970630", "riderafeb2024|1708955121005", "riderafeb2024|1708955184352");
                AppUtils.addFourStrings(sessionIds, "riderafeb2024|1708955228735", "riderafeb2024|1708955884527", "riderafeb2024|1708955985239", "riderafeb2024|1708956033413");
                AppUtils.addFourStrings(sessionIds, "riderafeb2024|1708956147308", "riderafeb2024|1708956209000", "riderafeb2024|1708956479043", "riderafeb2024|1708956685729");
                AppUtils.addFourStrings(sessionIds, "riderafeb2024|1708957043325", "riderafeb2024|1708958034718", "riderafeb2024|1708958313881", "riderafeb2024|1708958385710");
                AppUtils.addFourStrings(sessionIds, "riderafeb2024|1708959254850", "riderafeb2024|1708959414141", "riderafeb2024|1708959544874", "riderafeb2024|1708959719157");
                AppUtils.addFourStrings(sessionIds, "riderafeb2024|1708959954000", "riderafeb2024|1708960065600", "riderafeb2024|1708960534718", "riderafeb2024|1708960633398");
                AppUtils.addFourStrings(sessionIds, "riderafeb2024|1708954314900", "riderc_airtime|1691081397300", "riderb_heliloopsess|1690801325300", "riderb_heliloopsess|1690801382000");
                AppUtils.addFourStrings(sessionIds, "riderb_heliloopsess|1690801427600", "riderb_heliloopsess|1690801497500", "riderb_heliloopsess|1690801787000", "riderb_heliloopsess|1690801876800");
                AppUtils.addFourStrings(sessionIds, "riderb_heliloopsess|1690802107000", "riderb_heliloopsess|1690802218500", "riderb_heliloopsess|1690802326800", "riderb_heliloopsess|1690802511500");
                AppUtils.addFourStrings(sessionIds, "riderb_heliloopsess|1690802779700", "riderb_heliloopsess|1690802821000", "riderb_heliloopsess|1690803606500", "riderb_heliloopsess|1690803674000");
                AppUtils.addFourStrings(sessionIds, "riderb_heliloopsess|1690802715000", "riderb_heliloopsess|1690805092000", "riderb_heliloopsess|1690803815500", "20230208_RDH_CPT_TRAINING_SUB_ALIGNED|1675788728830");
                AppUtils.addFourStrings(sessionIds, "20230208_RDH_CPT_TRAINING_SUB_ALIGNED|1675786568024", "sess1|1684240537100", "sess1|1684240809200", "sess1|1684241018000");
                AppUtils.addFourStrings(sessionIds, "sess1|1684241709300", "sess1|1684242368400", "sess2|1684245069700", "20230228_RDH_CPT|1677602492800");
                AppUtils.addFourStrings(sessionIds, "20230228_RDH_CPT|1677602733000", "20230228_RDH_CPT|1677601862800", "20230325_Brandvlei_rdh|1679743909900", "20230325_Brandvlei_rdh|1679743298700");
                AppUtils.addFourStrings(sessionIds, "20230225_RDH_CPT|1677332060282", "20230225_RDH_CPT|1677332406513", "20230225_RDH_CPT|1677332856500", "20230225_RDH_CPT|1677328172600");
                AppUtils.addFourStrings(sessionIds, "sess3|1684248021090", "sess3|1684248530000", "sess3|1684248625000", "sess3|1684248943871");
                AppUtils.addFourStrings(sessionIds, "sess3|1684249086447", "sess3|1684249347256", "sess3|1684249471275", "sess3|1684249612700");
                AppUtils.addFourStrings(sessionIds, "sess3|1684249726099", "sess3|1684248192237", "sess3|1684250815600", "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673711037039");
                AppUtils.addFourStrings(sessionIds, "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673711856401", "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673712754355", "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673713111092", "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673713112100");
                AppUtils.addFourStrings(sessionIds, "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673713862470", "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673713864214", "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673714228118", "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673714229042");
                AppUtils.addFourStrings(sessionIds, "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673714530662", "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673714908400", "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673715206169", "20230114_RiderE_CPT_TRAINING_SUB_ALIGNED|1673716431700");
                AppUtils.addFourStrings(sessionIds, "phone4|1680436093810", "phone4|1680442068375", "sess4|1684254697407", "sess4|1684254698166");
                AppUtils.addFourStrings(sessionIds, "sess4|1684254815903", "sess4|1684254984494", "sess4|1684255323571", "sess4|1684255456305");
                AppUtils.addFourStrings(sessionIds, "sess4|1684255820501", "sess4|1684256407661", "sess4|1684256802900", "sess4|1684254589960");
                AppUtils.addFourStrings(sessionIds, "sess4|1684256320259", "20230320_Brandvlei_rdh|1679313611543", "20230320_Brandvlei_rdh|1679314179188", "20230320_Brandvlei_rdh|1679317367777");
                AppUtils.addFourStrings(sessionIds, "20230320_Brandvlei_rdh|1679310382710", "20230320_Brandvlei_rdh|1679312558700", "20230320_Brandvlei_rdh|1679312944800", "20230320_Brandvlei_rdh|1679313371200");
                AppUtils.addFourStrings(sessionIds, "phone2|1680416983008", "phone2|1680432540801", "phone2|1680439750000", "phone2|1680440010300");
                AppUtils.addFourStrings(sessionIds, "phone8|1680452097400", "RiderD_1205|1683895010200", "RiderD_1205|1683895191000", "RiderD_1205|1683896315578");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683896547016", "RiderD_1205|1683898061623", "RiderD_1205|1683898096714", "RiderD_1205|1683898184597");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683898834536", "RiderD_1205|1683898976099", "RiderD_1205|1683899570936", "RiderD_1205|1683899748563");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683899830793", "RiderD_1205|1683900188300", "RiderD_1205|1683900697140", "RiderD_1205|1683900945700");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683901716522", "RiderD_1205|1683901851691", "RiderD_1205|1683901982735", "RiderD_1205|1683902120279");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683902274233", "RiderD_1205|1683902779400", "RiderD_1205|1683902951020", "RiderD_1205|1683903114517");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683903524289", "RiderD_1205|1683903825721", "RiderD_1205|1683902392700", "RiderD_1205|1683904057577");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683904256712", "RiderD_1205|1683904693892", "RiderD_1205|1683905012382", "RiderD_1205|1683895411341");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683895704762", "RiderD_1205|1683895852659", "RiderD_1205|1683896764181", "RiderD_1205|1683897218966");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683897600051", "RiderD_1205|1683900280196", "RiderD_1205|1683903632621", "RiderD_1205|1683895704662");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683895852583", "RiderD_1205|1683896764093", "RiderD_1205|1683897218900", "RiderD_1205|1683897599970");
                AppUtils.addFourStrings(sessionIds, "RiderD_1205|1683901461803", "RiderD_1205|1683897985590", "riderd1305|1683998225000", "riderd1305|1683998545000");
                AppUtils.addFourStrings(sessionIds, "riderd1305|1683998843952", "riderd1305|1683998844052", "riderd1305|1683999094473", "riderd1305|1683999595756");
                AppUtils.addFourStrings(sessionIds, "riderd1305|1684000489000", "riderd1305|1684000763129", "riderd1305|1684001130257", "riderd1305|1684001725512");
                AppUtils.addFourStrings(sessionIds, "riderd1305|1684002061875", "riderd1305|1684002506586", "riderd1305|1684002911835", "riderd1305|1684000617505");
                AppUtils.addFourStrings(sessionIds, "riderd1305|1684000824627", "riderd1305|1684001603252", "riderd1305|1684002740725", "riderd1305|1684002839300");
                AppUtils.addFourStrings(sessionIds, "riderd1305|1684000763029", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674921600815", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674921981000", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674922222181");
                AppUtils.addFourStrings(sessionIds, "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674922609600", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674922873390", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674923035925", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674923366085");
                AppUtils.addFourStrings(sessionIds, "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674924143800", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674924642235", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674924644757", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674924877077");
                AppUtils.addFourStrings(sessionIds, "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674925335988", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674925867967", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674926138573", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674926367859");
                AppUtils.addFourStrings(sessionIds, "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674927000888", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674927238437", "20230128_RDG_CPT_TRAINING_SUP_ALIGNED|1674927477364", "20230205_RDH_CTP_TRAINING_SUB_ALIGNED|1675614355302");
                AppUtils.addFourStrings(sessionIds, "20230205_RDH_CTP_TRAINING_SUB_ALIGNED|1675614717816", "20230205_RDH_CTP_TRAINING_SUB_ALIGNED|1675616037800", "sess6|1684240725364", "sess6|1684241730144");
                AppUtils.addFourStrings(sessionIds, "sess6|1684242010766", "sess6|1684242208274", "sess6|1684242420246", "sess6|1684240826730");
                AppUtils.addFourStrings(sessionIds, "sess6|1684241458138", "20230204_RDH_CPT_TRAINING_SUB_ALIGNED|1675437267371", "20230204_RDH_CPT_TRAINING_SUB_ALIGNED|1675437444251", "20230204_RDH_CPT_TRAINING_SUB_ALIGNED|1675440931311");
                AppUtils.addFourStrings(sessionIds, "20230204_RDH_CPT_TRAINING_SUB_ALIGNED|1675441306001", "20230204_RDH_CPT_TRAINING_SUB_ALIGNED|1675441894200", "20230204_RDH_CPT_TRAINING_SUB_ALIGNED|1675440879000", "20230204_RDH_CPT_TRAINING_SUB_ALIGNED|1675438451100");
                AppUtils.addFourStrings(sessionIds, "20230204_RDH_CPT_TRAINING_SUB_ALIGNED|1675441163283", "phone3|1680428138000", "phone3|1680428248500", "phone3|1680428425800");
                AppUtils.addFourStrings(sessionIds, "phone3|1680431265000", "phone7|1680422781000", "phone7|1680422942100", "phone7|1680423090400");
                AppUtils.addFourStrings(sessionIds, "phone7|1680423226000", "phone7|1680434348900", "phone5|1680365942052", "phone5|1680420485596");
                AppUtils.addFourStrings(sessionIds, "phone5|1680421366470", "phone5|1680425012177", "phone5|1680425322291", "phone5|1680435570658");
                AppUtils.addFourStrings(sessionIds, "phone5|1680435141700", "phone5|1680442169040", "phone5|1680442512898", "phone5|1680451184291");
                AppUtils.addFourStrings(sessionIds, "phone5|1680451386218", "phone5|1680435572757", "phone5|1680448517654", "phone5|1680424920700");
                AppUtils.addFourStrings(sessionIds, "phone5|1680448589300", "phone5|1680442513900", "20230226_ridera_TRAINING_SUB_ALIGNED|1677430547798", "20230226_ridera_TRAINING_SUB_ALIGNED|1677431078700");
                AppUtils.addFourStrings(sessionIds, "20230226_ridera_TRAINING_SUB_ALIGNED|1677431439065", "20230226_ridera_TRAINING_SUB_ALIGNED|1677431606164", "20230226_ridera_TRAINING_SUB_ALIGNED|1677430069159", "20230226_ridera_TRAINING_SUB_ALIGNED|1677430636090");
                AppUtils.addFourStrings(sessionIds, "20230226_ridera_TRAINING_SUB_ALIGNED|1677431226175", "20230226_ridera_TRAINING_SUB_ALIGNED|1677431924153", "20230226_ridera_TRAINING_SUB_ALIGNED|1677432758590", "20230227_RDH_CPT|1677517538800");
                AppUtils.addFourStrings(sessionIds, "20230227_RDH_CPT|1677518406645", "20230227_RDH_CPT|1677518649886", "20230227_RDH_CPT|1677518749263", "20230227_RDH_CPT|1677519083980");
                AppUtils.addFourStrings(sessionIds, "20230227_RDH_CPT|1677517694900", "20230227_RDH_CPT|1677517923800", "20230227_RDH_CPT|1677517963000", "20230130_RDH_RiderF_TRAINING_SUB_ALIGNED|1675095963254");
                AppUtils.addFourStrings(sessionIds, "20230130_RDH_RiderF_TRAINING_SUB_ALIGNED|1675096548294", "20230130_RDH_RiderF_TRAINING_SUB_ALIGNED|1675096659563", "ridera1505|1684154866000", "ridera1505|1684155535450");
                AppUtils.addFourStrings(sessionIds, "ridera1505|1684157773555", "ridera1505|1684157262700", "ridera1505|1684159009500", "20231220_RiderAHeliSess|1703004598000");
                AppUtils.addFourStrings(sessionIds, "20231220_RiderAHeliSess|1703004873000", "20231220_RiderAHeliSess|1703005206800", "20231220_RiderAHeliSess|1703005317000", "20231220_RiderAHeliSess|1703005556000");
            }
        }
    }

    /**
     * Watches gravity, velocity and posZ crossings for the start of a jump and records
     * a StartMatch event when one is found.
     *
     * @param currentFrame the current frame being evaluated
     * @param nextFrame    the frame to compare against
     * @return true if a start event was recorded, false otherwise
     */
    public final boolean checkMatchStart(FrameState currentFrame, FrameState nextFrame) {
        // processSample passes the newer frame first, so nextFrame is the older frame and every
        // test below reads as a change from older to newer.
        float velocityX = currentFrame.velocity.x;
        long frameTime = currentFrame.frameTime;
        // velocity.x went from non-negative to negative, which starts a new wave and re-arms the
        // once-per-wave board test.
        if (velocityX < 0.0f && nextFrame.velocity.x >= 0.0f) {
            lastNegWaveTime = frameTime;
            boardChecked = false;
        }
        if (velocityX > 4.0f) {
            lastHighGravTime = frameTime;
        }
        // Ordinal 0 uses 0.2 and ordinals 1 to 4 use 0.5; any other ordinal keeps the previous
        // values.
        switch (OrientationFusion.placement.ordinal()) {
            case 0:
                this.threshold = 0.2;
                this.lowThreshold = 0.2;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                this.threshold = 0.5;
                this.lowThreshold = 0.5;
                break;
        }
        // Once a posZ peak is registered, crossings are measured against that peak instead of the
        // placement default.
        if (this.initPosZPeak != 0.0) {
            this.threshold = this.initPosZPeak;
            crossThreshold = this.initPosZPeak;
        }
        // Upward crossing: with threshold 0.5, an older energy of 0.4 and a newer one of 0.7
        // record this frame's time.
        if (currentFrame.energy > this.threshold && nextFrame.energy <= this.threshold) {
            lastCrossTime = frameTime;
        } else if (crossThreshold != 0.0 && currentFrame.energy > crossThreshold && nextFrame.energy <= crossThreshold) {
            lastCrossTime = frameTime;
        }
        // The timing fields above keep updating even before 500 frames exist; only the start
        // decision waits.
        int size = session.frames.size();
        if (size < 500) {
            return false;
        }
        OrientationFusion.Placement placement = OrientationFusion.placement;
        OrientationFusion.Placement board = OrientationFusion.Placement.Board;
        if (placement == board) {
            // All five must hold: the board is not yet tested in this wave, the negative wave is
            // under 2000 old, high velocity is under 2200 old, the jump is not confirmed and the
            // crossing is under 1000 old.
            if (!boardChecked && frameTime - lastNegWaveTime < 2000 && frameTime - lastHighGravTime < 2200 && !confirmed && frameTime - lastCrossTime < 1000) {
                ArrayList<Double> arrayList = zSamples;
                // Both windows need at least 250 entries in zSamples; relative to the processed
                // frame they cover frames 50–99 and 200–249 ahead. The rawBaroSamples window needs
                // 100 entries and feeds only the log message.
                SignalStats firstStats = SessionUploader.computeStats(arrayList.subList(50, 100));
                SignalStats secondStats = SessionUploader.computeStats(arrayList.subList(200, 250));
                SignalStats baroStats = SessionUploader.computeStats(rawBaroSamples.subList(0, 100));
                // Set before the decision, so a rejected start is not retried until the next
                // negative wave.
                boardChecked = true;
                // A start is taken when any statistic is weak. It is rejected only when both
                // windows reach positiveMax 10, 4 zero crossings and a mean difference of 5.
                if (firstStats.positiveMax < 10.0 || secondStats.positiveMax < 10.0 || firstStats.zeroCrossings < 4.0 || secondStats.zeroCrossings < 4.0 || firstStats.meanOfDifferences < 5.0 || secondStats.meanOfDifferences < 5.0) {
                    recordEvent(MatchEvent.StartMatch, currentFrame, null);
                    // Clearing the crossing time makes the 1000 window fail until a new crossing
                    // occurs.
                    lastCrossTime = 0L;
                    return true;
                }
                StringBuilder append = new StringBuilder().append(frameTime).append(" avg diff didnt check out for board start ").append(baroStats.meanOfDifferences);
                String message = append.toString();
                SessionUploader.logInfo(message);
                return false;
            }
        } else if (lastCrossTime == frameTime) {
            recordEvent(MatchEvent.StartMatch, currentFrame, null);
            return true;
        }
        return false;
    }

    /**
     * Processes velocity wave tracking for the current frame and target frame.
     *
     * @param currentFrame The current frame of data.
     * @param nextFrame    The next frame of data.
     */
    public final void trackVelocityWave(FrameState currentFrame, FrameState nextFrame) {
        // Callers pass the older frame first, so distance values are compared from older to newer.
        double velocityZCurrent = currentFrame.distance;
        long currentTime = nextFrame.frameTime;
        // Re-arms volume collection when distance turns non-negative before the crossing time;
        // such waves start a new initVelo sum.
        if (velocityZCurrent < 0.0d && nextFrame.distance >= 0.0d && currentTime < lastCrossTime) {
            this.volumeRegistered = false;
            this.initVelo = 0.0d;
            SessionUploader.log(Level.INFO, "NEW velo WAVE start looking for volume " + currentTime + " " + this.timeInJump, null);
        }
        double velocityZNext = nextFrame.distance;
        // Positive distance values are summed until the first negative one freezes the total.
        if (velocityZNext > 0.0d && !this.volumeRegistered) {
            this.initVelo += velocityZNext;
        }
        // Freezing needs a non-zero sum, so a negative value before any positive one changes
        // nothing.
        if (this.initVelo != 0.0d && velocityZNext < 0.0d && !this.volumeRegistered) {
            SessionUploader.log(Level.INFO, "Initial velo volume " + this.initVelo + ", " + currentTime, null);
            this.volumeRegistered = true;
        }
        // Peak tracking and the drop counter run only from the crossing time onwards.
        if (currentTime < lastCrossTime) {
            return;
        }
        // The peak keeps the highest positive energy until it is fixed.
        if (nextFrame.energy > 0.0d && !this.peakRegistered) {
            this.initPosZPeak = Math.max(this.initPosZPeak, nextFrame.energy);
        }
        // A rise or equal value resets the drop run. Drops of 0.9, 0.8 and so on count up, and the
        // peak is fixed on the sixth consecutive drop if energy is then below lowThreshold.
        this.peakCounter = nextFrame.energy < currentFrame.energy ? this.peakCounter + 1 : 0;
        // The peak is fixed after more than 5 consecutive energy drops once energy is below
        // lowThreshold. checkMatchStart then uses the fixed peak as its crossing threshold.
        if (this.initPosZPeak != 0.0d && this.peakCounter > 5 && !this.peakRegistered && nextFrame.energy < this.lowThreshold) {
            SessionUploader.log(Level.INFO, "Initial posZ peak registered " + this.initPosZPeak + ", " + currentTime + " " + this.timeInJump, null);
            this.peakRegistered = true;
        }
    }

    /**
     * Start jump detection using orientation and velocity/alignment signals, looking back from the given frame.
     *
     * @param startOffset frame at which the start was triggered
     * @return 2 when a start was found and the jump was replayed from it, 3 when no start was found
     */
    public final int detectStart(FrameState startOffset) {
        // Starting fresh: the 99 sentinels make processSample recount crossing markers at once and
        // keep the confirmation rules from passing on stale counts.
        this.startEpochs.clear();
        this.notes.clear();
        this.freqDrop = 99.0;
        this.negWaveCount = 99.0;
        this.confirmed = false;
        long startTimeAbs = startOffset.timestampNanos;
        HeightCalculator session = this.session;
        // Takes frames keyed up to 2400 before the trigger, without the trigger frame itself, in
        // ascending key order.
        Collection<FrameState> filteredSession = session.frames.subMap(Long.valueOf(startTimeAbs - 2400L), Long.valueOf(startTimeAbs)).values();
        ArrayList<FrameState> framesList = new ArrayList<>(filteredSession);
        boolean isPlacementBoard = OrientationFusion.placement == OrientationFusion.Placement.Board;
        // Off the board the gravity check is treated as already passed by using 1 as a non-zero
        // sentinel.
        long gravStart = isPlacementBoard ? 0L : 1L;
        FrameState previousFrame = null;
        long timeStamp = 0L;
        long newerPosZ = 0L;
        // Walk backwards from the trigger until gravity, lplinez and velocity checks all passed
        for (int index = framesList.size() - 1; index >= 0; index--) {
            FrameState currentFrame = framesList.get(index);
            // previousFrame is the next newer frame, so the newest frame in the range only seeds
            // the comparison.
            if (previousFrame != null) {
                // On the board, the first frame found walking back with velocity.x above 3 marks
                // the gravity point.
                if (gravStart == 0L && OrientationFusion.placement == OrientationFusion.Placement.Board && currentFrame.velocity.x > 3.0f) {
                    SessionUploader.log(Level.INFO, "Passed grav check @ " + currentFrame.frameTime, null);
                    gravStart = currentFrame.timestampNanos;
                }
                // smoothedBaro turns from at most 0 in this older frame to above 0 in the newer
                // one, with energy below lowThreshold.
                if (timeStamp == 0L && previousFrame.smoothedBaro > 0.0 && currentFrame.smoothedBaro <= 0.0 && currentFrame.energy < lowThreshold) {
                    SessionUploader.log(Level.INFO, "Passed lplinez check @ " + currentFrame.frameTime, null);
                    timeStamp = currentFrame.timestampNanos;
                }
                // Each check keeps its first hit, which is the newest matching frame, because the
                // zero test blocks later overwrites.
                if (newerPosZ == 0L && currentFrame.distance < 1.0 && currentFrame.energy < lowThreshold) {
                    SessionUploader.log(Level.INFO, "Passed velo check @ " + currentFrame.frameTime, null);
                    newerPosZ = currentFrame.timestampNanos;
                }
                // When the third check passes, the current frame, which is the oldest of the three
                // points, becomes the start.
                if (gravStart > 0L && timeStamp > 0L && newerPosZ > 0L) {
                    long frameTime = currentFrame.frameTime;
                    SessionUploader.log(Level.INFO, "TAKING START " + frameTime + ", original " + (frameTime - ZeroValueThread.ZERO), null);
                    this.startEpochs.add(Long.valueOf(currentFrame.timestampNanos));
                    break;
                }
            }
            previousFrame = currentFrame;
        }
        // Without a full match, a found velocity point is still used as the start; otherwise the
        // caller moves to state 3 and no replay runs.
        if (this.startEpochs.size() == 0) {
            SessionUploader.log(Level.INFO, "Could not detect start, most likely not a jump", null);
            if (newerPosZ == 0L) {
                return 3;
            }
            SessionUploader.log(Level.INFO, "Gonna take on Velo flip anyway", null);
            this.startEpochs.add(Long.valueOf(newerPosZ));
        }
        // newerPosZ is non-zero here because the loop breaks only after it is set. For example, a
        // start at 5000 with the velocity point at 6200 differs by 1200, so the velocity point
        // replaces it.
        if (newerPosZ - this.startEpochs.get(0) > 1000L) {
            SessionUploader.log(Level.INFO, "Start to far before veloflip, taking velo flip", null);
            this.startEpochs.clear();
            this.startEpochs.add(Long.valueOf(newerPosZ));
        }
        // On the board the list is rebuilt, so index 0 is the gravity point when one was found and
        // otherwise the velocity point.
        if (OrientationFusion.placement == OrientationFusion.Placement.Board) {
            this.startEpochs.clear();
            if (gravStart > 1L) {
                this.startEpochs.add(Long.valueOf(gravStart));
            }
            if (newerPosZ > 1L) {
                this.startEpochs.add(Long.valueOf(newerPosZ));
            }
            if (timeStamp > 1L) {
                this.startEpochs.add(Long.valueOf(timeStamp));
            }
            // Adds a candidate 800 before the lplinez point; only index 0 drives the replay.
            if (timeStamp > 1L) {
                this.startEpochs.add(Long.valueOf(timeStamp - 800L));
            }
        }
        SessionUploader.log(Level.INFO, "TAKING START " + this.startEpochs.get(0), null);
        TreeMap<Long, FrameState> frameMap = session.frames;
        // The upper bound lastKey + 1 makes the exclusive subMap include the newest frame.
        Collection<FrameState> rounded = frameMap.subMap(this.startEpochs.get(0), Long.valueOf(frameMap.lastKey().longValue() + 1L)).values();
        ArrayList<FrameState> frames = new ArrayList<>(rounded);
        // The start frame seeds the integration with its own distance as velocity and its energy
        // as posZ.
        frames.get(0).velocityEstimate = frames.get(0).distance;
        frames.get(0).accelerationEstimate = frames.get(0).energy;
        // The jump orientation estimate is written into the shared gravity filter's quaternion
        // before the replay.
        Quaternion jumpEstimate = JumpAnalyzer.computeJump(frames, false, OrientationFusion.noiseValues.get(0).doubleValue(), 0.0);
        OrientationFilter orientationFilter = SensorSession.INSTANCE.gravityFilter;
        orientationFilter.qw = jumpEstimate.w;
        orientationFilter.qx = jumpEstimate.x;
        orientationFilter.qy = jumpEstimate.y;
        orientationFilter.qz = jumpEstimate.z;
        // Peak and volume tracking are reset so the replay rebuilds them from the new start.
        this.maxHeight = 0.0;
        this.maxPosZEarly = 0.0;
        this.initPosZPeak = 0.0;
        this.volumeRegistered = false;
        this.initVelo = 0.0;
        this.peakRegistered = false;
        // Replay the frames since the detected start
        FrameState previousFrame2 = null;
        // timeInJump is set before integrateSample so that maxPosZEarly sees the right age; each
        // frame after the first is integrated from its predecessor.
        for (FrameState frame : frames) {
            this.timeInJump = frame.timestampNanos - this.startEpochs.get(0);
            if (previousFrame2 != null) {
                integrateSample(frame, previousFrame2);
                trackVelocityWave(previousFrame2, frame);
            }
            previousFrame2 = frame;
        }
        // Returns 2, which recordEvent stores as the jump-in-progress state.
        return 2;
    }

    /**
     * Applies an event to the state machine, logs the change and stores the event. The state is
     * assigned last so the log line shows both the old and the new state.
     */
    public final void recordEvent(MatchEvent matchEvent, FrameState frameState, String description) {
        int newState = state;
        ArrayList<MatchEvent> arrayList = events;
        long detectedTimestamp = frameState.frameTime;
        long timestamp = frameState.timestampNanos;
        if (newState == 1) {
            // Ordinal 0 is StartMatch. Any other event in state 1 is only logged and stored.
            if (matchEvent.ordinal() == 0) {
                newState = detectStart(frameState);
            }
        } else if (newState == 2) {
            switch (matchEvent) {
                case StartMatch:
                    // A fresh start inside a running jump drops the events gathered for the
                    // earlier start.
                    arrayList.clear();
                    newState = detectStart(frameState);
                    break;
                case Abort:
                    // Abort ends any running timeout and moves to state 3.
                    timeoutTicks = 0;
                    newState = 3;
                    break;
                default:
                    // ImpactPeak, both end events and GPSBearingChange all close the jump and move
                    // to state 4.
                    if (endEpoch == 0L) {
                        endEpoch = timestamp;
                    }
                    // Timeout example: with maxHeight 8 and posZ at the end 5, 5 / 8 = 0.625 is
                    // below 0.75, so the next 200 processed frames are skipped.
                    if (initVelo > initVeloThreshold && timeInJump > 4000L && confirmed) {
                        double posZ = frameState.accelerationEstimate;
                        if (posZ / maxHeight < 0.75) {
                            SessionUploader.log(Level.INFO, "TIMEOUT SET " + detectedTimestamp, null);
                            timeoutTicks = 200;
                        }
                    }
                    SessionUploader.log(Level.INFO, "POSZ at pinpointed end " + frameState.accelerationEstimate, null);
                    newState = 4;
                    break;
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append(timestamp).append(", original epoch, ").append(detectedTimestamp - ZeroValueThread.ZERO)
                .append(" updated epoch ").append(detectedTimestamp).append(" - detected event: ").append(matchEvent.toString())
                .append(" FROM ").append(AppUtils.toJumpStateName(state)).append(" TO ").append(AppUtils.toJumpStateName(newState))
                .append(" max height ").append(maxHeight);
        // The posZ field is logged unchanged, together with the elapsed time in the jump.
        AppUtils.appendDouble(builder, " posz(uncorrected) ", frameState.accelerationEstimate, " time in jump:  ");
        SessionUploader.log(Level.INFO, builder.append(timeInJump).append(" desc ").append(description).toString(), null);
        // Events are stored in states 3 and 4 as well, even though those states have no
        // transitions here.
        arrayList.add(matchEvent);
        state = newState;
    }

    /**
     * Called once per new frame pair: it fills the rolling windows, delays processing by 300
     * calls, then runs start, abort, end and confirmation checks on the delayed pair.
     */
    public final void processSample(FrameState nextSample, FrameState olderSample) {
        // Stores incoming energy, not the delayed value; this is the look-ahead window for the
        // impending zero-crossing check.
        this.speedWindow.add(Double.valueOf(nextSample.energy));
        while (true) {
            if (this.speedWindow.size() <= windowSize) {
                break;
            }
            this.speedWindow.remove(0);
        }
        // Stores the incoming raw barometric value; the board start and end checks read this list
        // as the future of the processed frame.
        zSamples.add(Double.valueOf(nextSample.rawBaro));
        while (true) {
            if (zSamples.size() <= windowSize) {
                break;
            }
            zSamples.remove(0);
        }
        // The gravity and velocity.z windows fill only on the board, which is the only placement
        // that reads them.
        if (OrientationFusion.placement == OrientationFusion.Placement.Board) {
            gravSamples.add(Double.valueOf(nextSample.velocity.x));
            while (true) {
                if (gravSamples.size() <= windowSize) {
                    break;
                }
                gravSamples.remove(0);
            }
            gyroSamples.add(Double.valueOf(nextSample.velocity.z));
            while (true) {
                if (gyroSamples.size() <= windowSize) {
                    break;
                }
                gyroSamples.remove(0);
            }
        }
        samplePairs.add(new SamplePair(nextSample, olderSample));
        // For the first 299 calls nothing is processed; afterwards each call processes the pair
        // queued 299 calls earlier.
        if (samplePairs.size() < windowSize) {
            return;
        }
        // Work on the delayed sample so that a window of later samples is available
        SamplePair samplePair = samplePairs.remove(0);
        FrameState previousSample = samplePair.second;
        FrameState newerSample = samplePair.first;
        // From here on, windows take the delayed frame, so they hold the past of the processed
        // frame.
        this.posZWindow.add(Double.valueOf(newerSample.energy));
        while (true) {
            if (this.posZWindow.size() <= windowSize) {
                break;
            }
            this.posZWindow.remove(0);
        }
        float rawBaro = newerSample.rawBaro;
        rawBaroSamples.add(Double.valueOf(rawBaro));
        while (true) {
            if (rawBaroSamples.size() <= windowSize) {
                break;
            }
            rawBaroSamples.remove(0);
        }
        // Measured from the first start candidate; it stays 0 until detectStart has found a start.
        long timeDiffJump = this.startEpochs.size() == 0 ? 0L : newerSample.timestampNanos - this.startEpochs.get(0);
        this.timeInJump = timeDiffJump;
        // Windows keep filling, but integration and detection wait until the session holds 1000
        // frames.
        if (this.session.frames.size() < 1000) {
            return;
        }
        if (this.state != 1) {
            // posZ is integrated only during and after a jump; in state 1 the frames keep their
            // stored estimates.
            integrateSample(newerSample, previousSample);
        }
        double smoothedEnergyCandidate = previousSample.smoothedBaro;
        if (this.cooldownPeak > 0) {
            this.cooldownPeak--;
        }
        if (this.cooldownFreq > 0) {
            this.cooldownFreq--;
        }
        double smoothedEnergyCandidate1 = newerSample.smoothedBaro;
        peakMarks.add(Double.valueOf(smoothedEnergyCandidate1));
        boolean foundNegativeSample;
        // A sign change of smoothedBaro between the two frames adds a sentinel marker after the
        // value.
        if ((smoothedEnergyCandidate < 0.0d && smoothedEnergyCandidate1 >= 0.0d) || (smoothedEnergyCandidate >= 0.0d && smoothedEnergyCandidate1 < 0.0d)) {
            peakMarks.add(Double.valueOf(9999.0d));
            foundNegativeSample = true;
        } else {
            foundNegativeSample = false;
        }
        // A move toward zero across −0.5 from below or across 0.5 from above adds a second kind of
        // sentinel marker.
        if ((smoothedEnergyCandidate < -0.5d && smoothedEnergyCandidate1 >= -0.5d) || (smoothedEnergyCandidate >= 0.5d && smoothedEnergyCandidate1 < 0.5d)) {
            peakMarks.add(Double.valueOf(9998.0d));
            foundNegativeSample = true;
        }
        while (true) {
            if (peakMarks.size() <= 2000) {
                break;
            }
            peakMarks.remove(0);
        }
        // Recounts markers in the 201 entries before the newest one at most every 30 frames, or at
        // once on a crossing or while freqDrop still holds its sentinel.
        if (this.state == 2 && peakMarks.size() >= 202 && (foundNegativeSample || this.freqDrop == 99.0d || this.cooldownPeak == 0)) {
            List<Double> subList = peakMarks.subList(peakMarks.size() - 202, peakMarks.size() - 1);
            this.freqDrop = Collections.frequency(subList, Double.valueOf(9999.0d));
            this.negWaveCount = Collections.frequency(subList, Double.valueOf(9998.0d));
            this.cooldownPeak = 30;
        }
        if (this.cooldownFreq == 0 && peakMarks.size() >= 2000) {
            this.cooldownFreq = 50;
            int frequency = Collections.frequency(peakMarks, Double.valueOf(9999.0d));
            // Every 50 frames, a full 2000-entry window updates the smoothed rate. For example,
            // rate 20 and a count of 30 give 30 × 0.01 + 20 × 0.99 = 20.1; the first count seeds
            // the rate directly.
            if (smoothedPeakRate == 0.0d) {
                smoothedPeakRate = frequency;
            } else {
                smoothedPeakRate = frequency * 0.01d + smoothedPeakRate * 0.99d;
            }
        }
        int ticks = timeoutTicks;
        long timestamp = newerSample.frameTime;
        // While a timeout runs, each processed frame only counts down, and no start, end or
        // confirmation check happens.
        if (ticks > 0) {
            int tick = ticks - 1;
            timeoutTicks = tick;
            if (tick == 0) {
                SessionUploader.logInfo(timestamp + " - " + this.timeInJump + " TIMEOUT ENDED ");
            }
            return;
        }
        int state = this.state;
        if (state == 1) {
            checkMatchStart(newerSample, previousSample);
            // Waiting frames keep the state 2 frame count at 0, so the 2500 limit counts only
            // frames inside a jump.
            this.sampleCount = 0;
        } else if (state == 2) {
            int count = ++this.sampleCount;
            boolean aborted;
            // Drift aborts: an unconfirmed off-board posZ below −15, over 2500 frames, or an
            // off-board absolute posZ above 35. On the board only the frame limit applies.
            if (OrientationFusion.placement != OrientationFusion.Placement.Board && !this.confirmed && newerSample.accelerationEstimate < -15.0d) {
                recordEvent(MatchEvent.Abort, newerSample, "Drift treshold hit");
                aborted = true;
            } else if (count > 2500) {
                recordEvent(MatchEvent.Abort, newerSample, "Timeout");
                aborted = true;
            } else if (!(Math.abs(newerSample.accelerationEstimate) > 35.0d) || OrientationFusion.placement == OrientationFusion.Placement.Board) {
                aborted = false;
            } else {
                recordEvent(MatchEvent.Abort, newerSample, "PosZ 35 treshold drift reach");
                aborted = true;
            }
            if (!aborted) {
                trackVelocityWave(previousSample, newerSample);
                // A new crossing restarts the jump through detectStart, and end triggers are
                // skipped for that frame.
                if (!checkMatchStart(newerSample, previousSample)) {
                    // Default weight for trigger kinds the switch below does not change.
                    double triggerWeight = 0.2d;
                    if (OrientationFusion.placement == OrientationFusion.Placement.Board) {
                        if (this.linezCooldown > 0) {
                            this.linezCooldown--;
                        }
                        int detectedPeak;
                        // Board triggers in priority order: a raw barometric spike above 25 after
                        // 2000, an upward energy crossing after 3000, or at least 7 sign-change
                        // markers after 4000.
                        if (Math.abs(rawBaro) > 25.0f && this.timeInJump > 2000L && this.linezCooldown == 0) {
                            this.linezCooldown = 30;
                            SessionUploader.log(Level.INFO, timestamp + " Has 25 linez Peak Trigger ", null);
                            detectedPeak = 1;
                        } else if (newerSample.energy >= 0.0d && previousSample.energy < 0.0d && this.timeInJump > 3000L) {
                            SessionUploader.log(Level.INFO, timestamp + " Had cpos cross trigger ", null);
                            detectedPeak = 2;
                        } else if (this.freqDrop >= 7.0d && this.timeInJump > 4000L && this.linezCooldown == 0) {
                            this.linezCooldown = 30;
                            SessionUploader.log(Level.INFO, timestamp + " Had freq trigger ", null);
                            detectedPeak = 3;
                        } else {
                            detectedPeak = 0;
                        }
                        if (detectedPeak != 0) {
                            // The first 50 entries of each incoming window are the processed frame
                            // and the 49 frames after it.
                            SignalStats zStats = SessionUploader.computeStats(zSamples.subList(0, 50));
                            SignalStats gravStats = SessionUploader.computeStats(gravSamples.subList(0, 50));
                            SignalStats gyroStats = SessionUploader.computeStats(gyroSamples.subList(0, 50));
                            // Each score is clamped to [0, 1]. For example, a gravity mean of 4
                            // gives an edgeScore of 0.5, and a positiveMax of 60 gives a peakScore
                            // of 0.5.
                            double edgeScore = Math.max(Math.min((gravStats.mean - 0.0d) / 8.0d, 1.0d), 0.0d);
                            double linezScore = Math.max(Math.min((zStats.meanOfDifferences - 0.0d) / 7.0d, 1.0d), 0.0d);
                            double peakScore = Math.max(Math.min((zStats.positiveMax - 0.0d) / 120.0d, 1.0d), 0.0d);
                            // Measures the velocity.z mean against one standard gravity: a mean of
                            // −9.81 gives 1, −4.9 about 0.5, and 0 or above gives 0.
                            double upsideDown = 1.0d - Math.max(Math.min((gyroStats.mean - -9.806650161743164d) / 9.806650161743164d, 1.0d), 0.0d);
                            // When upsideDown exceeds 0.2 the edge score is dropped, so only the
                            // linez and peak scores count.
                            if (upsideDown > 0.2d) {
                                edgeScore = 0.0d;
                            }
                            // Weighted mean with weights 3, 5 and 10 over 18. For example, edge
                            // 0.5, linez 0.6 and peak 0.4 give 8.5 / 18 ≈ 0.47, which confirms
                            // only if upsideDown exceeds 0.5.
                            double confidence = (3.0d * edgeScore + (5.0d * linezScore + 10.0d * peakScore)) / 18.0d;
                            if (confidence > 0.5d || upsideDown > 0.5d) {
                                StringBuilder append = new StringBuilder();
                                append.append(timestamp).append(" Trigger CONFIRMED peak ").append(peakScore);
                                AppUtils.appendDouble(append, " upsidedown ", upsideDown, " linezzc ");
                                append.append(linezScore).append(" riding on edge ").append(edgeScore);
                                String message = append.toString();
                                SessionUploader.log(Level.INFO, message, null);
                                // A confirmed board trigger is recorded as ImpactPeak, which
                                // recordEvent treats as the end of the jump.
                                recordEvent(MatchEvent.ImpactPeak, newerSample, "");
                            } else {
                                StringBuilder append = new StringBuilder();
                                append.append(timestamp).append(" Trigger not confirmed peak ").append(peakScore);
                                AppUtils.appendDouble(append, " upsidedown ", upsideDown, " linezzc ");
                                append.append(linezScore).append(" riding on edge ").append(edgeScore);
                                String message = append.toString();
                                SessionUploader.log(Level.INFO, message, null);
                            }
                        }
                    } else if (this.speedWindow.size() >= windowSize) {
                        if (this.linezHitCooldown > 0) {
                            this.linezHitCooldown--;
                        }
                        if (this.ccpzCooldown > 0) {
                            this.ccpzCooldown--;
                        }
                        if (this.lplinezCooldown > 0) {
                            this.lplinezCooldown--;
                        }
                        int detectedPeak;
                        // Off-board triggers in priority order: 1, energy crossing above zero; 3,
                        // a raw barometric value above 40 after 4000; 2, LPLINEZ; 4, the CCPZ
                        // rise.
                        if (newerSample.energy > 0.0d && previousSample.energy <= 0.0d) {
                            SessionUploader.log(Level.INFO, timestamp + " POSZ HIT " + this.timeInJump, null);
                            detectedPeak = 1;
                            this.posZHit = true;
                        } else if (this.timeInJump > 4000L && rawBaro > 40.0f && this.linezHitCooldown == 0) {
                            SessionUploader.log(Level.INFO, timestamp + " LINE HIT " + this.timeInJump, null);
                            this.linezHitCooldown = 50;
                            detectedPeak = 3;
                        } else {
                            // LPLINEZ only counts late in the jump, after a posZ hit, or after a small early jump
                            boolean lplinezAllowed = this.timeInJump > 6000L || this.posZHit
                                    || (this.timeInJump > 2000L && this.maxHeight < jumpThreshold && this.volumeRegistered && this.initVelo < 200.0d
                                    && OrientationFusion.placement != OrientationFusion.Placement.WatchLQ
                                    && OrientationFusion.placement != OrientationFusion.Placement.Garmin);
                            // LPLINEZ needs smoothedBaro to turn from at most 0 to above 0 while
                            // its cooldown is 0.
                            if (lplinezAllowed && newerSample.smoothedBaro > 0.0d && previousSample.smoothedBaro <= 0.0d && this.lplinezCooldown == 0) {
                                this.lplinezCooldown = 50;
                                SessionUploader.log(Level.INFO, timestamp + " LPLINEZ HIT " + this.timeInJump, null);
                                detectedPeak = 2;
                            } else {
                                // The earliest frame keyed 750 to 700 before the processed frame
                                // is the reference. For example, energy going from −0.9 there to
                                // −0.2 now is a rise of 0.7, which counts because −0.2 lies in
                                // (−0.5, 0).
                                ArrayList<FrameState> arrayList = new ArrayList<>(this.session.frames.subMap(Long.valueOf(newerSample.timestampNanos - 750L), Long.valueOf(newerSample.timestampNanos - 700L)).values());
                                if (arrayList.size() > 0 && this.timeInJump > 4000L) {
                                    if (newerSample.energy - arrayList.get(0).energy > 0.6d && newerSample.energy < 0.0d && newerSample.energy > -0.5d && this.ccpzCooldown == 0) {
                                        this.ccpzCooldown = 50;
                                        SessionUploader.log(Level.INFO, timestamp + " BIG CCPZ INCREASE HIT " + this.timeInJump, null);
                                        detectedPeak = 4;
                                    } else {
                                        detectedPeak = 0;
                                    }
                                } else {
                                    detectedPeak = 0;
                                }
                            }
                        }
                        if (detectedPeak != 0) {
                            // initVelo scaled to [0, 1] over 900; an initVelo of 450 gives 0.5.
                            double veloScore = Math.max(Math.min((this.initVelo - 0.0d) / 900.0d, 1.0d), 0.0d);
                            SignalStats speedStats = SessionUploader.computeNormalizedStats(this.speedWindow, -1.0d, 2.0d, -1.0d, 1.0d, 0.0d, 2.0d, 3.0d, 1.0d, 200.0d, 0.017d, 5.0d, true);
                            // Triggers other than the energy crossing are dropped when the
                            // look-ahead energy window already contains a zero crossing.
                            if (detectedPeak != 1 && speedStats.zeroCrossings > 0) {
                                StringBuilder append = new StringBuilder();
                                append.append(timestamp).append(" LINEZ ignored BECAUSE IMPENDING ZEROCROSS ");
                                String message = append.toString();
                                SessionUploader.log(Level.INFO, message, null);
                            } else {
                                // Relative to the processed frame, this window covers roughly 100
                                // to 51 frames before it.
                                SignalStats baroStats = SessionUploader.computeNormalizedStats(rawBaroSamples.subList(rawBaroSamples.size() - 100, rawBaroSamples.size() - 50), -5.0d, 5.0d, -60.0d, 5.0d, -5.0d, 60.0d, 100.0d, 12.0d, 1000.0d, 2.5d, 10.0d, true);
                                // The last 49 past frames, excluding the current one, followed by
                                // zSamples[0..29], which is the current frame and the 29 after it,
                                // give one window around the transition.
                                List<Double> subList3 = new ArrayList<>(rawBaroSamples.subList(rawBaroSamples.size() - 50, rawBaroSamples.size() - 1));
                                subList3.addAll(zSamples.subList(0, 30));
                                SignalStats transitionStats = SessionUploader.computeNormalizedStats(subList3, -5.0d, 5.0d, -60.0d, 5.0d, -5.0d, 60.0d, 100.0d, 12.0d, 1600.0d, 2.5d, 30.0d, true);
                                // Covers the frames 30 to 59 after the processed frame.
                                SignalStats zWindowStats = SessionUploader.computeNormalizedStats(zSamples.subList(30, 60), -5.0d, 5.0d, -60.0d, 5.0d, -5.0d, 60.0d, 100.0d, 12.0d, 600.0d, 2.5d, 10.0d, true);
                                // Needs at least 125 processed frames in posZWindow; it covers 124
                                // to 25 frames back.
                                SignalStats posZStats = SessionUploader.computeNormalizedStats(this.posZWindow.subList(this.posZWindow.size() - 125, this.posZWindow.size() - 25), -1.0d, 2.0d, -1.0d, 1.0d, 0.0d, 2.0d, 3.0d, 1.0d, 200.0d, 0.017d, 5.0d, true);
                                double placementFeature = 0.5d;
                                // Ordinal 0 maps to 0, ordinal 1 keeps 0.5, ordinals 2 to 4 map to
                                // 1, and any other ordinal maps to 0.
                                switch (OrientationFusion.placement.ordinal()) {
                                    case 0:
                                        placementFeature = 0.0d;
                                        break;
                                    case 1:
                                        break;
                                    case 2:
                                    case 3:
                                    case 4:
                                        placementFeature = 1.0d;
                                        break;
                                    default:
                                        placementFeature = 0.0d;
                                        break;
                                }
                                // The switch picks 0.8, 0.4, the default 0.2, or 0.6 by the value
                                // EnumIndices.ordinal returns for the trigger number, and 0 for
                                // any other value.
                                switch (EnumIndices.ordinal(detectedPeak)) {
                                    case 0:
                                        triggerWeight = 0.8d;
                                        break;
                                    case 1:
                                        triggerWeight = 0.4d;
                                        break;
                                    case 2:
                                        break;
                                    case 3:
                                        triggerWeight = 0.6d;
                                        break;
                                    default:
                                        triggerWeight = 0.0d;
                                        break;
                                }
                                // Peak rate above 15, scaled over 100 and clamped; a rate of 40
                                // gives 0.25.
                                double peakRateScore = Math.max(Math.min((smoothedPeakRate - 15.0d) / 100.0d, 1.0d), 0.0d);
                                double earlyPosZ = this.maxPosZEarly;
                                MatchEvent endEvent = MatchEvent.EndMatchLPLin;
                                MatchEvent ccpzEvent = MatchEvent.EndMatchCCPZ;
                                OrientationFusion.Placement currentPlacement;
                                // A small early jump with a frozen low velocity volume ends at
                                // once without the network, except on the WatchLQ placement and
                                // one other excluded placement.
                                if (earlyPosZ < jumpThreshold && this.volumeRegistered && this.initVelo < 200.0d
                                        && (currentPlacement = OrientationFusion.placement) != OrientationFusion.Placement.WatchLQ
                                        && currentPlacement != OrientationFusion.Placement.Garmin) {
                                    // LPLINEZ triggers end with EndMatchLPLin, and every other
                                    // trigger kind ends with EndMatchCCPZ.
                                    if (detectedPeak != 2) {
                                        endEvent = ccpzEvent;
                                    }
                                    String confirmedText = this.confirmed ? "YES" : "NO";
                                    StringBuilder append = new StringBuilder(" AI endmatch, trigger:  ");
                                    recordEvent(endEvent, newerSample, append.append(AppUtils.toOptionName(detectedPeak)).append(" JUMP confirmed? ").append(confirmedText).toString());
                                } else {
                                    // 65 features: 4 scalars, 11 statistics each for the baro,
                                    // transition, z-window and posZ windows, and 17 statistics for
                                    // the speed window; their order must match the model's weight
                                    // columns.
                                    double[] features = {placementFeature, triggerWeight, peakRateScore, veloScore,
                                            baroStats.mean, baroStats.std, baroStats.positiveMax, baroStats.min, baroStats.max, baroStats.meanOfDifferences,
                                            baroStats.sumOfPositive, baroStats.range, baroStats.zeroCrossings, baroStats.positiveRatio, baroStats.sumOfAbs,
                                            transitionStats.mean, transitionStats.std, transitionStats.positiveMax, transitionStats.min, transitionStats.max, transitionStats.meanOfDifferences,
                                            transitionStats.sumOfPositive, transitionStats.range, transitionStats.zeroCrossings, transitionStats.positiveRatio, transitionStats.sumOfAbs,
                                            zWindowStats.mean, zWindowStats.std, zWindowStats.positiveMax, zWindowStats.min, zWindowStats.max, zWindowStats.meanOfDifferences,
                                            zWindowStats.sumOfPositive, zWindowStats.range, zWindowStats.zeroCrossings, zWindowStats.positiveRatio, zWindowStats.sumOfAbs,
                                            speedStats.mean, speedStats.std, speedStats.positiveMax, speedStats.min, speedStats.max, speedStats.meanOfDifferences,
                                            speedStats.sumOfPositive, speedStats.range, speedStats.zeroCrossings, speedStats.positiveRatio, speedStats.sumOfAbs,
                                            speedStats.ridingSum, speedStats.ridingCount, speedStats.ridingMax, speedStats.slideSum, speedStats.slideCount, speedStats.slideMax,
                                            posZStats.mean, posZStats.std, posZStats.positiveMax, posZStats.min, posZStats.max, posZStats.meanOfDifferences,
                                            posZStats.sumOfPositive, posZStats.range, posZStats.zeroCrossings, posZStats.positiveRatio, posZStats.sumOfAbs};
                                    // Two-layer network: sigmoid hidden layer with bias inputs, then a sigmoid output
                                    MatrixConfig matrixConfig = models.get("nn");
                                    double[][] hiddenWeights = matrixConfig.hlwMatrix;
                                    // One extra slot holds a constant 1 that acts as the output
                                    // bias.
                                    int hiddenSize = hiddenWeights.length + 1;
                                    double[] hiddenOutputs = new double[hiddenSize];
                                    for (int row = 0; row < hiddenWeights.length; row++) {
                                        double[] rowWeights = hiddenWeights[row];
                                        double sum = 0.0d;
                                        // Column 65 has no feature; its weight is added times 1 as
                                        // the hidden-unit bias, so features[65] is never read.
                                        for (int col = 0; col < 66; col++) {
                                            sum = col + 1 == 66 ? rowWeights[col] * 1.0d + sum : features[col] * rowWeights[col] + sum;
                                        }
                                        // A logistic sigmoid saturated to exactly 0 or 1 beyond
                                        // ±100, which keeps Math.exp from being evaluated on very
                                        // large arguments.
                                        hiddenOutputs[row] = sum > 100.0d ? 1.0d : sum < -100.0d ? 0.0d : 1.0d / (Math.exp(sum * -1.0d) + 1.0d);
                                    }
                                    hiddenOutputs[hiddenSize - 1] = 1.0d;
                                    double outputSum = 0.0d;
                                    for (int index = 0; index < hiddenSize; index++) {
                                        outputSum += hiddenOutputs[index] * matrixConfig.olwMatrix[0][index];
                                    }
                                    // The network must give above 0.95 to end the jump; otherwise
                                    // all 65 features are logged for later inspection.
                                    if (!((outputSum > 100.0d ? 1.0d : outputSum < -100.0d ? 0.0d : 1.0d / (Math.exp(outputSum * -1.0d) + 1.0d)) > 0.95d)) {
                                        SessionUploader.log(Level.INFO, timestamp + " - " + this.timeInJump + " had a trigger but AI told us its not a match ", null);
                                        StringJoiner stringJoiner = new StringJoiner(" ");
                                        for (int index = 0; index < 65; index++) {
                                            stringJoiner.add(String.valueOf(features[index]));
                                        }
                                        SessionUploader.log(Level.INFO, stringJoiner.toString(), null);
                                    } else {
                                        if (detectedPeak != 2) {
                                            endEvent = ccpzEvent;
                                        }
                                        String confirmedText = this.confirmed ? "YES" : "NO";
                                        StringBuilder append = new StringBuilder(" AI endmatch, trigger:  ");
                                        recordEvent(endEvent, newerSample, append.append(AppUtils.toOptionName(detectedPeak)).append(" JUMP confirmed? ").append(confirmedText).toString());
                                    }
                                }
                            }
                        }
                    }
                }
                // Confirmation is attempted only in the first 3500 of an unconfirmed jump, and it
                // runs even after an end or restart on this frame.
                if (!this.confirmed && this.timeInJump <= 3500L) {
                    double heightCount = newerSample.heightCount;
                    double heightSum = newerSample.heightSum;
                    String reason;
                    // The freqDrop and negWaveCount rules also need a heightSum below −200 over
                    // more than 100 counted heights; the 99 sentinels keep them from passing until
                    // a recount.
                    if ((this.freqDrop <= 2.0d || this.negWaveCount <= 1.0d) && heightSum < -200.0d && heightCount > 100.0d) {
                        reason = " confirm based on freq drop and neg wave  ";
                    } else if ((this.freqDrop <= 1.0d || this.negWaveCount <= 0.0d) && heightSum < -200.0d && heightCount > 100.0d) {
                        reason = " confirm based on extreme freq drop and neg wave  ";
                    } else if (this.initVelo > initVeloThreshold) {
                        reason = " confirm based on big init velo peak  ";
                    } else {
                        // Returning here is equivalent to falling through, because nothing follows
                        // in the method.
                        return;
                    }
                    SessionUploader.logInfo(timestamp + " - " + this.timeInJump + reason);
                    this.confirmed = true;
                }
            }
        }
    }

    /**
     * Appends one line to the trainingend file under the storage path, creating the file if
     * needed. Errors are logged and not rethrown, so callers continue on failure.
     */
    public static void appendLine(String line) {
        try {
            File file = new File(OrientationFusion.storagePath + "/trainingend");
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true));
            bufferedWriter.write(line + "\n");
            bufferedWriter.close();
        } catch (Exception e) {
            SessionUploader.logException("Error while writing unsaved_jump nr " + JumpCalculator.jumpCount, e);
        }
    }

    /**
     * Integrates acceleration into velocity and velocity into posZ between two frames
     * and tracks the maximum posZ.
     */
    public final void integrateSample(FrameState frameState, FrameState frameState2) {
        double previousVelocity = frameState2.velocityEstimate;
        double acceleration = frameState.height;
        // Taking the absolute key difference makes the step positive whatever the order of the two
        // frames.
        long timeDiff = frameState.timestampNanos - frameState2.timestampNanos;
        // The step is divided by 1000 before use. For example, a step of 20 with height 2.0 and a
        // previous velocity of 0.5 gives 0.04 + 0.5 = 0.54.
        double velocity = frameState.velocityEstimate = Math.abs(timeDiff) / 1000.0 * acceleration + previousVelocity;
        double previousPosZ = frameState2.accelerationEstimate;
        // posZ uses the new velocity. Continuing the example, a previous posZ of 1.0 becomes 1.0 +
        // 0.02 × 0.54 = 1.0108, and the result is written back into the frame.
        this.maxHeight = Math.max(frameState.accelerationEstimate = Math.abs(timeDiff) / 1000.0 * velocity + previousPosZ, this.maxHeight);
        // Relies on the caller setting timeInJump for this frame first, as processSample and
        // detectStart do.
        if (this.timeInJump < 4000L) {
            this.maxPosZEarly = Math.max(frameState.accelerationEstimate, this.maxPosZEarly);
        }
    }

    /**
     * recordEvent tests ordinal 0 as StartMatch, so StartMatch must stay first; every constant
     * other than StartMatch and Abort is handled as an end in state 2.
     */
    public enum MatchEvent {
        StartMatch,
        ImpactPeak,
        EndMatchCCPZ,
        EndMatchLPLin,
        Abort,
        GPSBearingChange
    }
}
