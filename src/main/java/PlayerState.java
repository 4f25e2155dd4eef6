/**
 * The reset methods clear different sets of fields, so choose one by what must survive.
 */
public class PlayerState {
    int unitType;
    int screenX;
    int screenY;
    int toughness;
    int spriteHeight;
    int unitLevel;
    int attack;
    int abValue;
    int aiState;
    int health;
    int skill;
    int critChance;
    int defence;
    int spriteWidth;
    short[] bodySprite;
    short[] attackSprite;
    short[] strikeSprite;
    short[] effectSprite;
    short[] castSprite;
    short[] itemTiles;
    short[] highLevelSprite;
    short[] maxLevelSprite;
    boolean hasActed;
    boolean fallen;
    int adTimer;
    int actionResult = 0;
    int[] statusEffects = new int[6];
    int attackUpgrades;
    int skillUpgrades;
    int critUpgrades;
    int defenceUpgrades;
    int attackBoost;
    int skillBoost;
    int rowIndex;
    int defenceBoost;
    int battleAttackBonus;
    int auraSkillBonus;
    int battleCritBonus;
    int gotoTarget;
    int jumpPending;
    int itemAttackBonus;
    int itemSkillBonus;
    int itemCritBonus;
    int elseCounter;
    int itemToughnessBonus;
    int spriteOffsetX;
    int spriteOffsetY;
    int formationSlot;
    int maxHealth;
    int savedToughness;
    int savedSpriteHeight;
    int savedScreenX;
    int savedScreenY;
    int savedUnitType;
    int savedSpriteOffsetX;
    int savedSpriteOffsetY;
    int savedUnitLevel;
    int savedAttack;
    int savedAbValue;
    int savedAiState;
    int savedHealth;
    int savedSkill;
    int savedCritChance;
    int savedDefence;
    int savedSpriteWidth;
    int savedAttackUpgrades;
    int savedDefenceUpgrades;
    int savedSkillUpgrades;
    int savedCritUpgrades;
    int ifCount;
    int spriteOriginX;
    boolean blinkHidden = false;
    int blinkCount;
    boolean blinkDone = false;
    int blinkTimer = 2;
    int[] hitShake = new int[3];

    /**
     * This sets unitType to -1 and every statusEffects entry to -1. It leaves attackBoost,
     * savedDefenceUpgrades, savedUnitType and hitShake unchanged.
     */
    public void reset() {
        unitType = -1;
        attackUpgrades = 0;
        skillUpgrades = 0;
        critUpgrades = 0;
        defenceUpgrades = 0;
        hasActed = false;
        fallen = false;
        blinkHidden = false;
        blinkDone = false;
        blinkCount = 0;
        actionResult = 0;
        for (int i = 0; i < statusEffects.length; i++)
            statusEffects[i] = -1;
    }

    /**
     * Unlike reset, this keeps unitType, blinkHidden, blinkDone and blinkCount.
     */
    public void resetPartial() {
        attackUpgrades = 0;
        skillUpgrades = 0;
        critUpgrades = 0;
        defenceUpgrades = 0;
        hasActed = false;
        fallen = false;
        actionResult = 0;
        for (int i = 0; i < statusEffects.length; i++)
            statusEffects[i] = -1;
    }

    /**
     * This clears the boosts, item bonuses, flags and hitShake, but keeps unitType and the upgrade
     * counts.
     */
    public void clearBattleState() {
        attackBoost = 0;
        skillBoost = 0;
        rowIndex = 0;
        defenceBoost = 0;
        itemAttackBonus = 0;
        itemSkillBonus = 0;
        itemCritBonus = 0;
        elseCounter = 0;
        itemToughnessBonus = 0;
        hasActed = false;
        fallen = false;
        blinkHidden = false;
        blinkDone = false;
        blinkCount = 0;
        actionResult = 0;
        for (int i = 0; i < hitShake.length; i++)
            hitShake[i] = 0;
        for (int i = 0; i < statusEffects.length; i++)
            statusEffects[i] = -1;
    }

    /**
     * Only the upgrade counts, unitLevel and unitType are cleared here; statusEffects and the flags
     * keep their values.
     */
    public void resetTimers() {
        attackUpgrades = 0;
        skillUpgrades = 0;
        critUpgrades = 0;
        defenceUpgrades = 0;
        unitLevel = 0;
        unitType = -1;
    }

    public void prepareForBattle() {
        attackBoost = 0;
        skillBoost = 0;
        rowIndex = 0;
        battleAttackBonus = 0;
        auraSkillBonus = 0;
        battleCritBonus = 0;
        jumpPending = 0;
        itemCritBonus = 0;
        itemAttackBonus = 0;
        itemSkillBonus = 0;
        itemCritBonus = 0;
        itemToughnessBonus = 0;
        // Unit types 5 and above start with hasActed set, and lower types start free to act.
        if (unitType < 5) {
            hasActed = false;
        } else {
            hasActed = true;
        }
        fallen = false;
        defenceBoost = 0;
        actionResult = 0;
        // maxHealth is copied from health, so health must be set before this runs.
        maxHealth = health;
        for (int i = 0; i < statusEffects.length; i++)
            statusEffects[i] = -1;
    }

    /**
     * Unlike clearBattleState, this leaves the flags, blinkCount and actionResult as they were.
     */
    public void clearTemporaryEffects() {
        attackBoost = 0;
        skillBoost = 0;
        rowIndex = 0;
        defenceBoost = 0;

        for (int i = 0; i < statusEffects.length; i++)
            statusEffects[i] = -1;
        for (int i = 0; i < hitShake.length; i++)
            hitShake[i] = 0;
    }
}
