/**
 * Resolves one attack between two cells of the stageCells grid and writes the result back into
 * those cells. A base damage is picked from several inputs: whether stageHeight is zero, cameraY,
 * the attacker's clipHeight or row, mode, and the defender's OP_LOOP[0] and OP_LOOP[2]. A negative
 * base becomes 1. The base is scaled by the attacker's OP_TEXT over the defender's baseValue plus
 * OP_RECT, stored in comboTimer and taken off the defender's OP_TEXT. When canJump is set, half of
 * it, stored in checkpoint, is also taken off the cell at touchPos. Any cell whose OP_TEXT reaches
 * zero is pinned at 0 and marked flipped.
 */
public class GameScreen extends MainGame implements GameConstants {

                /**
                 * Takes grid coordinates for an attacker and a defender plus a mode flag, and
                 * returns nothing. Callers read the outcome from comboTimer, checkpoint and the
                 * cells' OP_TEXT, flipped and FLAG_FLIP_X fields. Both coordinate pairs must lie
                 * inside stageCells. So must touchPos whenever canJump is true, or an
                 * ArrayIndexOutOfBoundsException stops the call part-way, possibly after the
                 * defender has already lost OP_TEXT. The defender's OP_LOOP array needs at least
                 * three entries and FLAG_FLIP_X at least one, because indexes 2 and 0 are read or
                 * written unconditionally.
                 */
                private void computeDamage(int attackerRow, int attackerCol, int defenderRow, int defenderCol, int mode) 
                {
                    // Damage depends on cameraY, the attacker's clipHeight, the mode and the defender's OP_LOOP flags 0 and 2
                    int damage = 0;

                    // The two halves of this if are parallel switches over cameraY values 1 to 8.
                    // They differ in the flat constants they apply and in which cases test
                    // clipHeight. The zero half uses penalties of 4, 3 and 5; the other half adds
                    // 3 in case 1 and subtracts a row-based 3 in case 4. A cameraY outside 1 to 8
                    // matches no case, so damage keeps its initial 0. The clamp below only lifts
                    // negatives, so such a call removes nothing but still tags the defender
                    // through FLAG_FLIP_X[0].
                    if (stageHeight == 0) 
                    {
                        // In this switch, cases 1, 3 and 4 split on the attacker's clipHeight
                        // being exactly 4, and only that value brings in the case's flat penalty.
                        // Cases 2, 5, 6, 7 and 8 never read clipHeight. Case 6 applies its own
                        // penalty to every attacker regardless.
                        switch (cameraY)
                        {
                           // Case 1 with clipHeight 4 takes a flat 4 off the attacker sum, meaning
                           // OP_HALT plus centerX plus extent plus padding. In mode 0 the 4 comes
                           // off the single sum. In the doubled formulas it comes off after
                           // doubling, so the penalty stays 4 rather than becoming 8.
                           case 1:
                               // Worked numbers used in the comments below: attacker OP_HALT 10,
                               // centerX 3, extent 2 and padding 1, giving an attacker sum of 16.
                               // Defender armor is 4 and clipX is 2, so the doubled defence (armor
                               // plus clipX) times 2 is 12.
                               if(stageCells[attackerRow][attackerCol].currentState==4 )
                               {
                                   // Only a mode of exactly 0 takes the single-strength formulas.
                                   // Every other value, not just 1, falls to the else branch,
                                   // where the attacker sum is multiplied by 2.
                                   if(mode==0)
                                   {
                                      // The defender counts as flagged when OP_LOOP[0] or
                                      // OP_LOOP[2] equals 1; any other value, including 2, counts
                                      // as unflagged. Flagged defenders subtract armor plus clipX
                                      // twice over. Unflagged ones subtract armor once but add
                                      // clipX, so clipX helps the attacker there.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: (16 - 4) - (4 + 2) * 2 = 12 -
                                          // 12 = 0. That result stays 0 because the clamp after
                                          // the switch only lifts negative damage to 1.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount
                                            + stageCells[attackerRow][attackerCol].delay
                                            + stageCells[attackerRow][attackerCol].energy
                                            - 4)
                                            -(stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0: (16 - 4) - 4 + 2 = 10. The
                                          // defender's clipX is added, so a larger clipX raises
                                          // damage in this branch.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay
                                            + stageCells[attackerRow][attackerCol].energy
                                            - 4)
                                            - stageCells[defenderRow][defenderCol].bFlag 
                                            + stageCells[defenderRow][defenderCol].longDelay
                                            ); 
                                      }
                                   }
                                   else
                                   {
                                      // Non-zero mode: the attacker sum is doubled before the
                                      // penalty and the defender term are applied.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // Doubled sum, minus the flat 4, minus the doubled
                                          // defence: 16 * 2 - 4 - 12 = 32 - 4 - 12 = 16.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount 
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay
                                         + stageCells[attackerRow][attackerCol].energy)*2 - 4
                                            -(stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged with a non-zero mode, no defender field is
                                          // read at all: 16 * 2 - 4 = 28, whatever the defender's
                                          // armor and clipX are.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy)*2 - 4); 
                                      }  
                                   }
                                }
                                else
                                {
                                   // Any clipHeight other than 4 drops the 4-point penalty, so
                                   // these branches start from the plain attacker sum or from
                                   // OP_HALT alone.
                                   if(mode==0)
                                   {
                                      // Same flagged test on OP_LOOP[0] and OP_LOOP[2] as above;
                                      // it decides between subtracting the doubled defence and the
                                      // armor-minus-clipX form.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 16 - (4 + 2) * 2 = 16 - 12 =
                                          // 4.
                                          damage = stageCells[attackerRow][attackerCol].agCount 
                                                           + stageCells[attackerRow][attackerCol].comboCount  
                                                           + stageCells[attackerRow][attackerCol].delay
                                                           + stageCells[attackerRow][attackerCol].energy 
                                                           - (stageCells[defenderRow][defenderCol].bFlag
                                                           + stageCells[defenderRow][defenderCol].longDelay) *2;
                                      }
                                      else
                                      {  
                                          // This branch reads only OP_HALT from the attacker, so
                                          // centerX, extent and padding have no effect: 10 - 4 + 2
                                          // = 8, lower than the 14 the full sum would give.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                                           - stageCells[defenderRow][defenderCol].bFlag
                                                           + stageCells[defenderRow][defenderCol].longDelay;
                                      }   
                                   }
                                   else
                                   {
                                      // Doubled formulas without a penalty. The flagged branch
                                      // subtracts the doubled defence from the doubled attacker
                                      // sum.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 16 * 2 - (4 + 2) * 2 = 32 -
                                          // 12 = 20.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy)*2
                                          - (stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay) *2); 
                                      }
                                      else
                                      {  
                                           damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].delay 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy)*2);
                                      } 
                                   }
                                }
                               // Each case ends in break because damage is a plain assignment;
                               // falling into the next case would overwrite the value computed
                               // here with that case's formula.
                               break;  				

                            // Case 2 has no clipHeight test and no flat constant, so every
                            // attacker uses the same four formulas, chosen only by mode and the
                            // defender's flags.
                            case 2:
                               {
                                  // Mode 0 single-strength branch for case 2; any other mode value
                                  // takes the doubled branch below.
                                  if(mode==0)
                                  {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          damage = ((stageCells[attackerRow][attackerCol].agCount + 
                                          stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay +
                                          stageCells[attackerRow][attackerCol].energy) 
                                            - (stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].bFlag) *2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 reads only the attacker's OP_HALT: 10
                                          // - 4 + 2 = 8 with the sample numbers.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                          - stageCells[defenderRow][defenderCol].bFlag 
                                          + stageCells[defenderRow][defenderCol].longDelay; 
                                      } 
                                  }
                                  else
                                  {
                                      // Non-zero mode in case 2: the attacker sum is doubled and
                                      // the flagged test picks whether the doubled defence is
                                      // subtracted.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      { 
                                          // Doubled sum minus doubled defence: 32 - 12 = 20 with
                                          // the sample numbers.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy)*2
                                          - (stageCells[defenderRow][defenderCol].bFlag
                                          + stageCells[defenderRow][defenderCol].longDelay) *2 ); 
                                      }
                                      else
                                      {
                                         // Unflagged with a non-zero mode, the defender has no
                                         // influence: 16 * 2 = 32.
                                         damage = ((stageCells[attackerRow][attackerCol].agCount
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay 
                                         + stageCells[attackerRow][attackerCol].energy)*2);
                                      }     
                                   }
                                }
                               // Ends case 2 so its damage is not overwritten by case 3.
                               break;  	
                            // Case 3 has the same clipHeight split as case 1, but the penalty is
                            // 3. Its unflagged mode 0 branch uses the full attacker sum rather
                            // than OP_HALT alone.
                            case 3:
                                // Only clipHeight exactly 4 takes the 3-point penalty; every other
                                // clipHeight value goes to the penalty-free else branch.
                                if(stageCells[attackerRow][attackerCol].currentState==4)
                                {
                                    // Mode 0 subtracts the 3 from the single attacker sum.
                                    if(mode==0)
                                    {
                                       // Flagged defenders subtract the doubled defence; unflagged
                                       // ones subtract armor and add clipX.
                                       if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                       {
                                           // With the sample numbers: (16 - 3) - 12 = 1, just
                                           // above zero.
                                           damage = ((stageCells[attackerRow][attackerCol].agCount 
                                             + stageCells[attackerRow][attackerCol].comboCount 
                                             + stageCells[attackerRow][attackerCol].delay
                                             + stageCells[attackerRow][attackerCol].energy
                                             - 3)
                                             - (stageCells[defenderRow][defenderCol].bFlag
                                             + stageCells[defenderRow][defenderCol].longDelay) * 2
                                             );
                                       }
                                       else
                                       {
                                           // Unflagged mode 0: 16 - 3 - 4 + 2 = 11.
                                           damage = stageCells[attackerRow][attackerCol].agCount 
                                                            + stageCells[attackerRow][attackerCol].comboCount
                                                            + stageCells[attackerRow][attackerCol].delay 
                                                            + stageCells[attackerRow][attackerCol].energy - 3 
                                                            - stageCells[defenderRow][defenderCol].bFlag 
                                                            + stageCells[defenderRow][defenderCol].longDelay; 
                                       }   
                                    }
                                    else
                                    {
                                        // Non-zero mode: the 3 is subtracted once after the
                                        // attacker sum is doubled, not doubled along with it.
                                        if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                        {
                                            // With the sample numbers: 16 * 2 - 3 - 12 = 32 - 3 -
                                            // 12 = 17.
                                            damage = ((stageCells[attackerRow][attackerCol].agCount 
                                             + stageCells[attackerRow][attackerCol].comboCount 
                                             + stageCells[attackerRow][attackerCol].delay 
                                             + stageCells[attackerRow][attackerCol].energy)*2
                                             - 3
                                             - (stageCells[defenderRow][defenderCol].bFlag
                                             + stageCells[defenderRow][defenderCol].longDelay) *2 ); 
                                        }
                                        else
                                       {
                                           // Unflagged doubled branch reads no defender field: 32
                                           // - 3 = 29.
                                           damage = (stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay
                                            + stageCells[attackerRow][attackerCol].energy)*2 - 3;
                                       }   
                                   }
                                }
                                else
                                {
                                    // clipHeight other than 4: same formulas as above without the
                                    // 3-point penalty.
                                    if(mode==0)
                                    {
                                      // Same flagged test; here the unflagged mode 0 form uses the
                                      // full attacker sum.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 16 - 12 = 4.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy
                                          - (stageCells[defenderRow][defenderCol].bFlag 
                                          + stageCells[defenderRow][defenderCol].longDelay) * 2; 
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 with the full sum: 16 - 4 + 2 = 14.
                                          damage = stageCells[attackerRow][attackerCol].agCount 
                                                           + stageCells[attackerRow][attackerCol].comboCount 
                                                           + stageCells[attackerRow][attackerCol].delay 
                                                           + stageCells[attackerRow][attackerCol].energy
                                                           -stageCells[defenderRow][defenderCol].bFlag 
                                                           + stageCells[defenderRow][defenderCol].longDelay ;
                                      }  
                                    }
                                    else
                                    {
                                      // Doubled branch without penalty.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 32 - 12 = 20.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay 
                                           + stageCells[attackerRow][attackerCol].energy)*2
                                           - (stageCells[defenderRow][defenderCol].bFlag
                                           + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                      }
                                      else
                                      {  
                                          // Unflagged doubled branch, defender ignored: 16 * 2 =
                                          // 32.
                                          damage = (stageCells[attackerRow][attackerCol].agCount 
                                          + stageCells[attackerRow][attackerCol].comboCount
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy) * 2;
                                      } 
                                   }
                                }
                               // Ends case 3 before case 4's formulas can overwrite damage.
                               break;  	
                            // Case 4's clipHeight 4 branch is formula for formula the same as case
                            // 3's. There is a 3-point penalty, taken off the single sum in mode 0
                            // and once after doubling otherwise.
                            case 4:
                                // Only clipHeight exactly 4 incurs the 3-point penalty.
                                if(stageCells[attackerRow][attackerCol].currentState==4)
                                {
                                    if(mode==0)
                                    {
                                       // Flagged test on OP_LOOP[0] or OP_LOOP[2] equal to 1.
                                       if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                       {
                                           // With the sample numbers: (16 - 3) - 12 = 1, the same
                                           // as case 3.
                                           damage = ((stageCells[attackerRow][attackerCol].agCount 
                                             + stageCells[attackerRow][attackerCol].comboCount 
                                             + stageCells[attackerRow][attackerCol].delay
                                             + stageCells[attackerRow][attackerCol].energy
                                             - 3)
                                             - (stageCells[defenderRow][defenderCol].bFlag
                                             + stageCells[defenderRow][defenderCol].longDelay) * 2
                                             );
                                       }
                                       else
                                       {
                                           // Unflagged mode 0 with penalty: 16 - 3 - 4 + 2 = 11.
                                           damage = stageCells[attackerRow][attackerCol].agCount 
                                                            + stageCells[attackerRow][attackerCol].comboCount 
                                                            + stageCells[attackerRow][attackerCol].delay
                                                            + stageCells[attackerRow][attackerCol].energy - 3
                                                            - stageCells[defenderRow][defenderCol].bFlag 
                                                            + stageCells[defenderRow][defenderCol].longDelay;  
                                       }   
                                    }
                                    else
                                    {
                                        // Non-zero mode: the penalty is applied after doubling.
                                        if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                        {
                                            // With the sample numbers: 32 - 3 - 12 = 17.
                                            damage = ((stageCells[attackerRow][attackerCol].agCount 
                                             + stageCells[attackerRow][attackerCol].comboCount 
                                             + stageCells[attackerRow][attackerCol].delay
                                             + stageCells[attackerRow][attackerCol].energy) * 2 
                                             - 3 - (stageCells[defenderRow][defenderCol].bFlag 
                                             + stageCells[defenderRow][defenderCol].longDelay) * 2);
                                        }
                                        else
                                        {
                                            // Unflagged doubled branch ignoring the defender: 32 -
                                            // 3 = 29.
                                            damage = (stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay 
                                            + stageCells[attackerRow][attackerCol].energy) * 2 - 3;
                                        }
                                   }
                                }
                                else
                                {
                                    // clipHeight other than 4 carries no penalty in case 4.
                                    if(mode==0)
                                    {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy
                                          - (stageCells[defenderRow][defenderCol].bFlag 
                                          + stageCells[defenderRow][defenderCol].longDelay * 2);
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 with the full attacker sum: 16 - 4 +
                                          // 2 = 14.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                                          + stageCells[attackerRow][attackerCol].comboCount 
                                                          + stageCells[attackerRow][attackerCol].delay 
                                                          + stageCells[attackerRow][attackerCol].energy
                                                          - stageCells[defenderRow][defenderCol].bFlag 
                                                          + stageCells[defenderRow][defenderCol].longDelay;
                                      }  
                                    }
                                    else
                                    {
                                      // Doubled branch without penalty; the flagged test decides
                                      // whether the doubled defence is subtracted.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 32 - 12 = 20.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount 
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy) * 2 
                                          - (stageCells[defenderRow][defenderCol].bFlag
                                          + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                      }
                                      else
                                      {  
                                         damage = (stageCells[attackerRow][attackerCol].agCount
                                         + stageCells[attackerRow][attackerCol].delay
                                         + stageCells[attackerRow][attackerCol].delay 
                                         + stageCells[attackerRow][attackerCol].energy)* 2;
                                      } 
                                   }
                                }
                               // Ends case 4.
                               break;  	
                            // Case 5 has no clipHeight split and no flat constant. In mode 0 both
                            // branches use the full attacker sum.
                            case 5:
                                // Mode 0 is single strength; any other mode value doubles the
                                // attacker sum.
                                if(mode==0)
                                {
                                   // Flagged defenders subtract the doubled defence.
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       // With the sample numbers: 16 - 12 = 4.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy) 
                                           - (stageCells[defenderRow][defenderCol].bFlag 
                                           + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0: 16 - 4 + 2 = 14.
                                       damage = (stageCells[attackerRow][attackerCol].agCount 
                                                        +stageCells[attackerRow][attackerCol].comboCount 
                                                        + stageCells[attackerRow][attackerCol].delay
                                                        + stageCells[attackerRow][attackerCol].energy) 
                                                        - stageCells[defenderRow][defenderCol].bFlag 
                                                        + stageCells[defenderRow][defenderCol].longDelay ;  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       damage = (stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy) * 2
                                       - (stageCells[defenderRow][defenderCol].bFlag * 2);
                                    }
                                    else
                                    {
                                       // Unflagged with a non-zero mode, no defender field is
                                       // read: 16 * 2 = 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy) * 2;
                                    } 
                                }
                               // Ends case 5.
                               break;  	
                            // Case 6 applies a 5-point penalty to the attacker sum without reading
                            // clipHeight. In the doubled formulas the 5 sits inside the
                            // parentheses, so it costs 10 there.
                            case 6:
                               // Mode 0 single-strength formulas for case 6.
                               if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       // With the sample numbers: (16 - 5) - 12 = -1. The clamp
                                       // after the switch turns this into 1, so a flagged defender
                                       // still takes some damage.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                               + stageCells[attackerRow][attackerCol].comboCount 
                                               + stageCells[attackerRow][attackerCol].delay
                                               + stageCells[attackerRow][attackerCol].energy - 5) 
                                               -  (stageCells[defenderRow][defenderCol].bFlag
                                               + stageCells[defenderRow][defenderCol].longDelay) * 2);
                                   }
                                   else
                                   {
                                      damage = stageCells[attackerRow][attackerCol].agCount 
                                                       + stageCells[attackerRow][attackerCol].comboCount 
                                                       + stageCells[attackerRow][attackerCol].delay
                                                       + stageCells[attackerRow][attackerCol].energy
                                                       - stageCells[defenderRow][defenderCol].bFlag 
                                                       + stageCells[defenderRow][defenderCol].longDelay;  
                                   }   
                                }
                                else
                                {
                                    // Non-zero mode: the penalty is subtracted before doubling, so
                                    // it is doubled too.
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // With the sample numbers: (16 - 5) * 2 - 12 = 22 - 12 =
                                       // 10.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                               + stageCells[attackerRow][attackerCol].comboCount 
                                               + stageCells[attackerRow][attackerCol].delay
                                               + stageCells[attackerRow][attackerCol].energy - 5) * 2 
                                               - (stageCells[defenderRow][defenderCol].bFlag 
                                               + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Unflagged doubled branch, defender ignored: (16 - 5) * 2
                                       // = 22.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy - 5) * 2;
                                    } 
                                }    
                               // Ends case 6.
                               break;  	
                            // Case 7 uses the plain four-formula set: no clipHeight test and no
                            // constant.
                            case 7:
                                // Mode 0 single-strength; any other value doubles.
                                if(mode==0)
                                {
                                   // Flagged defenders subtract armor plus clipX twice.
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       // With the sample numbers: 16 - 12 = 4.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay 
                                           + stageCells[attackerRow][attackerCol].energy)
                                           - (stageCells[defenderRow][defenderCol].bFlag
                                           + stageCells[defenderRow][defenderCol].longDelay) * 2
                                           );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0: 16 - 4 + 2 = 14.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy
                                       - stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay);  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled branch with flagged defender: 32 - 12 = 20.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy) * 2
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Unflagged doubled branch, defender ignored: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy) * 2;
                                    } 
                                }
                               // Ends case 7.
                               break;  	
                            // Case 8 repeats case 7's formulas exactly, so cameraY 7 and 8 give
                            // equal damage for the same inputs when stageHeight is zero.
                            case 8:
                                if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       // With the sample numbers: 16 - 12 = 4, as in case 7.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay 
                                           + stageCells[attackerRow][attackerCol].energy)
                                           - (stageCells[defenderRow][defenderCol].bFlag
                                           + stageCells[defenderRow][defenderCol].longDelay) * 2  );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0: 16 - 4 + 2 = 14.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy 
                                       - stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay);
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled, flagged: 32 - 12 = 20.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy) * 2 
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy) * 2;
                                    } 
                                }
                               // Ends the stageHeight-zero switch; control goes straight to the
                               // negative-damage clamp.
                               break;                                 
                        }
                    }
                    else
                    {              
                       // Used when stageHeight is non-zero. Only case 1 tests clipHeight, and case
                       // 4 tests the attacker's row instead. The unflagged mode 0 formula reads
                       // only the attacker's OP_HALT in every case except case 1 with clipHeight
                       // 4.
                       switch (cameraY)
                        {
                           // Case 1 with clipHeight 4 adds 3 to the attacker sum instead of
                           // subtracting, so these results run 3 above a plain sum.
                           case 1:
                               // Only clipHeight exactly 4 gets the bonus; other values behave
                               // like the matching stageHeight-zero branches.
                               if(stageCells[attackerRow][attackerCol].currentState==4 )
                               {
                                   if(mode==0)
                                   {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: (16 + 3) - 12 = 7.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay
                                            + stageCells[attackerRow][attackerCol].energy
                                            + 3)
                                            -(stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 with bonus, using the full sum: 16 +
                                          // 3 - 4 + 2 = 17.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay
                                            + stageCells[attackerRow][attackerCol].energy
                                            + 3)
                                            - stageCells[defenderRow][defenderCol].bFlag 
                                            + stageCells[defenderRow][defenderCol].longDelay
                                            ); 
                                      }
                                   }
                                   else
                                   {
                                      // Non-zero mode: the bonus is added once after doubling.
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 32 + 3 - 12 = 23.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount 
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay
                                         + stageCells[attackerRow][attackerCol].energy)*2 + 3
                                            -(stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay )*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged doubled branch, defender ignored: 32 + 3 =
                                          // 35.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy)*2 + 3); 
                                      }  
                                   }
                                }
                                else
                                {
                                   // With clipHeight other than 4, these four branches give the
                                   // same results as the matching branches of case 1 when
                                   // stageHeight is zero.
                                   if(mode==0)
                                   {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // With the sample numbers: 16 - 12 = 4.
                                          damage = stageCells[attackerRow][attackerCol].agCount 
                                                            + stageCells[attackerRow][attackerCol].comboCount
                                                            + stageCells[attackerRow][attackerCol].delay
                                                            + stageCells[attackerRow][attackerCol].energy
                                                            - (stageCells[defenderRow][defenderCol].bFlag
                                                            + stageCells[defenderRow][defenderCol].longDelay) *2;
                                      }
                                      else
                                      {  
                                          // Only OP_HALT from the attacker counts: 10 - 4 + 2 = 8.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                                   - stageCells[defenderRow][defenderCol].bFlag
                                                   + stageCells[defenderRow][defenderCol].longDelay;
                                      }   
                                   }
                                   else
                                   {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          // Doubled, flagged: 32 - 12 = 20.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                             + stageCells[attackerRow][attackerCol].comboCount 
                                             + stageCells[attackerRow][attackerCol].delay
                                             + stageCells[attackerRow][attackerCol].energy)*2 
                                             - (stageCells[defenderRow][defenderCol].bFlag
                                             + stageCells[defenderRow][defenderCol].longDelay)*2); 
                                      }
                                      else
                                      { 
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                             + stageCells[attackerRow][attackerCol].delay 
                                             + stageCells[attackerRow][attackerCol].delay 
                                             + stageCells[attackerRow][attackerCol].energy)*2);
                                      }  
                                   }
                                }
                               // Ends case 1.
                               break;  				

                            // Case 2 has no clipHeight test and no constant.
                            case 2:
                               {
                                  // Mode 0 single strength; other mode values double the attacker
                                  // sum.
                                  if(mode==0)
                                  {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      {
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                            + stageCells[attackerRow][attackerCol].comboCount 
                                            + stageCells[attackerRow][attackerCol].delay 
                                            + stageCells[attackerRow][attackerCol].energy)
                                            - (stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].bFlag)*2  
                                            );
                                      }
                                      else
                                      {
                                          // Unflagged mode 0 uses only OP_HALT: 10 - 4 + 2 = 8.
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                                           - stageCells[defenderRow][defenderCol].bFlag 
                                                           + stageCells[defenderRow][defenderCol].longDelay
                                                           ; 
                                      } 
                                  }
                                  else
                                  {
                                      if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                      { 
                                          // Doubled, flagged: 32 - 12 = 20.
                                          damage = ((stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy)*2  
                                            -(stageCells[defenderRow][defenderCol].bFlag
                                            + stageCells[defenderRow][defenderCol].longDelay)*2  
                                            ); 
                                      }
                                      else
                                      {
                                          // Doubled, unflagged, defender ignored: 32.
                                          damage = (stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay
                                          + stageCells[attackerRow][attackerCol].energy)*2;
                                      }     
                                   }
                                }
                               // Ends case 2.
                               break;  	
                            // When stageHeight is non-zero, case 3 has no clipHeight split and no
                            // 3-point penalty, unlike its stageHeight-zero counterpart.
                            case 3:
                                // Mode 0 single strength.
                                if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay
                                         + stageCells[attackerRow][attackerCol].energy)
                                         - (stageCells[defenderRow][defenderCol].bFlag
                                         + stageCells[defenderRow][defenderCol].bFlag) * 2
                                         );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0 uses only OP_HALT: 8 with the sample
                                       // numbers.
                                       damage = stageCells[attackerRow][attackerCol].agCount 
                                                        - stageCells[defenderRow][defenderCol].bFlag 
                                                        + stageCells[defenderRow][defenderCol].longDelay; 
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                        // Doubled, flagged: 32 - 12 = 20.
                                        damage = ((stageCells[attackerRow][attackerCol].agCount 
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay 
                                         + stageCells[attackerRow][attackerCol].energy)*2
                                         -(stageCells[defenderRow][defenderCol].bFlag
                                         + stageCells[defenderRow][defenderCol].longDelay) *2 ); 
                                    }
                                    else
                                    {
                                        // Doubled, unflagged: 32.
                                        damage = (stageCells[attackerRow][attackerCol].agCount
                                         + stageCells[attackerRow][attackerCol].comboCount 
                                         + stageCells[attackerRow][attackerCol].delay
                                         + stageCells[attackerRow][attackerCol].energy)*2;
                                    }   
                                }
                               // Ends case 3.
                               break;  	
                            // Case 4 decides the 3-point penalty by the attacker's row rather than
                            // by clipHeight.
                            case 4:
                                // Mode 0 single-strength branches, each split again by attacker
                                // row.
                                if(mode==0)
                                {
                                  if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                  {
                                      // An attacker in row 0 takes the 3-point penalty in this
                                      // flagged branch; attackers in every other row do not.
                                      if(attackerRow==0)
                                      {
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy
                                          - 3
                                          - (stageCells[defenderRow][defenderCol].bFlag
                                          + stageCells[defenderRow][defenderCol].bFlag) * 2;
                                      }
                                      else
                                      {
                                          damage = stageCells[attackerRow][attackerCol].agCount
                                          + stageCells[attackerRow][attackerCol].comboCount 
                                          + stageCells[attackerRow][attackerCol].delay 
                                          + stageCells[attackerRow][attackerCol].energy
                                          - (stageCells[defenderRow][defenderCol].bFlag
                                          + stageCells[defenderRow][defenderCol].bFlag) * 2;
                                      }
                                  }
                                  else
                                  {
                                      // Same row-0 rule for the unflagged branch, where only the
                                      // attacker's OP_HALT counts.
                                      if(attackerRow==0)
                                      {
                                        // With the sample numbers: 10 - 3 - 4 + 2 = 5.
                                        damage = stageCells[attackerRow][attackerCol].agCount
                                                       - 3
                                                       - stageCells[defenderRow][defenderCol].bFlag
                                                       + stageCells[defenderRow][defenderCol].longDelay;  
                                      }
                                      else
                                      {
                                      // Rows other than 0: 10 - 4 + 2 = 8.
                                      damage = stageCells[attackerRow][attackerCol].agCount
                                                       - stageCells[defenderRow][defenderCol].bFlag
                                                       + stageCells[defenderRow][defenderCol].longDelay;  
                                      }
                                  }  
                                }
                                else
                                {
                                  // Doubled formulas; the flagged branch again splits on attacker
                                  // row 0.
                                  if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                  {
                                      // Here the 3 sits inside the parentheses that are doubled,
                                      // so row 0 loses 6.
                                      if(attackerRow==0)
                                      {
                                         // With the sample numbers: (16 - 3) * 2 - 12 = 26 - 12 =
                                         // 14.
                                         damage = ((stageCells[attackerRow][attackerCol].agCount 
                                      + stageCells[attackerRow][attackerCol].comboCount 
                                      + stageCells[attackerRow][attackerCol].delay
                                      + stageCells[attackerRow][attackerCol].energy
                                      - 3) * 2
                                      - (stageCells[defenderRow][defenderCol].bFlag 
                                      + stageCells[defenderRow][defenderCol].longDelay) * 2 );   
                                      }
                                      else
                                      {   
                                  // Rows other than 0: 32 - 12 = 20.
                                  damage = ((stageCells[attackerRow][attackerCol].agCount 
                                      + stageCells[attackerRow][attackerCol].comboCount 
                                      + stageCells[attackerRow][attackerCol].delay
                                      + stageCells[attackerRow][attackerCol].energy) * 2
                                      - (stageCells[defenderRow][defenderCol].bFlag 
                                      + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                      }
                                  }
                                  else
                                  {  
                                      if(attackerRow==1)
                                      {
                                      damage = (stageCells[attackerRow][attackerCol].agCount
                                     + stageCells[attackerRow][attackerCol].comboCount
                                     + stageCells[attackerRow][attackerCol].delay 
                                     + stageCells[attackerRow][attackerCol].energy )* 2;
                                      }
                                      else
                                      {
                                                 damage = (stageCells[attackerRow][attackerCol].agCount
                                     + stageCells[attackerRow][attackerCol].comboCount
                                     + stageCells[attackerRow][attackerCol].delay 
                                     + stageCells[attackerRow][attackerCol].energy - 3) * 2;
                                      }
                                  } 
                                }
                               // Ends case 4.
                               break;  	
                            // Cases 5 to 8 in this switch share one set of formulas with no
                            // constant and no clipHeight or row test.
                            case 5:
                                // Mode 0 single strength; any other mode value doubles.
                                if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy
                                           ) 
                                           - (stageCells[defenderRow][defenderCol].bFlag
                                           + stageCells[defenderRow][defenderCol].bFlag) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0 uses only OP_HALT: 10 - 4 + 2 = 8.
                                       damage = stageCells[attackerRow][attackerCol].agCount 
                                                        - stageCells[defenderRow][defenderCol].bFlag
                                                        + stageCells[defenderRow][defenderCol].longDelay ;  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled, flagged: 32 - 12 = 20.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy
                                       ) * 2
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged, defender ignored: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy
                                       ) * 2;
                                    } 
                                }
                               // Ends case 5.
                               break;  	
                            // When stageHeight is non-zero, case 6 carries no 5-point penalty; it
                            // matches case 5.
                            case 6:
                                 // Mode 0 single strength.
                                 if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy
                                           ) 
                                             - (stageCells[defenderRow][defenderCol].bFlag 
                                             + stageCells[defenderRow][defenderCol].bFlag) * 2);
                                   }
                                   else
                                   {
                                       // Unflagged mode 0, OP_HALT only: 8.
                                       damage = stageCells[attackerRow][attackerCol].agCount 
                                                        - stageCells[defenderRow][defenderCol].bFlag 
                                                        + stageCells[defenderRow][defenderCol].longDelay  ;  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled, flagged: 20 with the sample numbers.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy) * 2
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy)* 2;
                                    } 
                                }
                               // Ends case 6.
                               break;  	
                            // Case 7 matches cases 5 and 6 of this switch.
                            case 7:
                                if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy
                                           ) 
                                           - (stageCells[defenderRow][defenderCol].bFlag 
                                           + stageCells[defenderRow][defenderCol].bFlag) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0, OP_HALT only: 8.
                                       damage = stageCells[attackerRow][attackerCol].agCount 
                                                        - stageCells[defenderRow][defenderCol].bFlag
                                                        + stageCells[defenderRow][defenderCol].longDelay ;  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled, flagged: 20.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy) * 2
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy)* 2;
                                    } 
                                }
                               // Ends case 7.
                               break;  	
                            // Case 8 matches cases 5 to 7 of this switch.
                            case 8:
                                if(mode==0)
                                {
                                   if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                   {
                                       damage = ((stageCells[attackerRow][attackerCol].agCount
                                           + stageCells[attackerRow][attackerCol].comboCount 
                                           + stageCells[attackerRow][attackerCol].delay
                                           + stageCells[attackerRow][attackerCol].energy
                                           ) 
                                           - (stageCells[defenderRow][defenderCol].bFlag 
                                           + stageCells[defenderRow][defenderCol].bFlag) * 2 );
                                   }
                                   else
                                   {
                                       // Unflagged mode 0, OP_HALT only: 8.
                                       damage = stageCells[attackerRow][attackerCol].agCount 
                                                        - stageCells[defenderRow][defenderCol].bFlag 
                                                        + stageCells[defenderRow][defenderCol].longDelay ;  
                                   }   
                                }
                                else
                                {
                                    if(stageCells[defenderRow][defenderCol].slotValues[0]==1||stageCells[defenderRow][defenderCol].slotValues[2]==1)
                                    {
                                       // Doubled, flagged: 20.
                                       damage = ((stageCells[attackerRow][attackerCol].agCount 
                                       + stageCells[attackerRow][attackerCol].comboCount 
                                       + stageCells[attackerRow][attackerCol].delay
                                       + stageCells[attackerRow][attackerCol].energy)* 2
                                       - (stageCells[defenderRow][defenderCol].bFlag 
                                       + stageCells[defenderRow][defenderCol].longDelay) * 2 );
                                    }
                                    else
                                    {
                                       // Doubled, unflagged: 32.
                                       damage = (stageCells[attackerRow][attackerCol].agCount
                                       + stageCells[attackerRow][attackerCol].comboCount
                                       + stageCells[attackerRow][attackerCol].delay 
                                       + stageCells[attackerRow][attackerCol].energy)*2;
                                    } 
                                }
                               // Ends the non-zero switch; damage now holds the base value,
                               // possibly negative.
                               break;                                 
                        }    
                    }   
                    
                     // Only negative damage is lifted, and it goes to 1 rather than 0. A heavily
                     // defended hit therefore still removes something, while damage of exactly 0,
                     // such as the case 1 flagged mode 0 example, stays 0 and removes nothing.
                     if(damage<0)
                    {
                        // Example: case 6 flagged mode 0 with stageHeight zero gave -1 above, and
                        // becomes 1 here.
                        damage = 1;
                    }

                    // Scales damage by the attacker's OP_TEXT and divides by the defender's
                    // baseValue plus OP_RECT. Multiplying before dividing keeps precision with
                    // integer operands. For example, damage 10, OP_TEXT 50 and a divisor of 30
                    // give 500 / 30 = 16, whereas dividing first would give 10 / 30 = 0. With
                    // integer operands, a divisor of zero throws an ArithmeticException before any
                    // cell is changed.
                    comboTimer = (damage * stageCells[attackerRow][attackerCol].charIndex)/
                               (stageCells[defenderRow][defenderCol].mIndex + stageCells[defenderRow][defenderCol].idleTicks);
                    
                    // comboTimer keeps this amount after the call. The defender's OP_TEXT is not
                    // clamped yet and may be negative until the check at the end of the method.
                    stageCells[defenderRow][defenderCol].charIndex = stageCells[defenderRow][defenderCol].charIndex - comboTimer;

                    // The cell at touchPos also takes half of the damage
                    if(canJump)
                    {
                        // Recomputes the same quotient, then applies * 5 / 10 left to right, which
                        // halves it with truncation for integer operands. A quotient of 16 gives
                        // 80 / 10 = 8, and 17 gives 85 / 10 = 8. The attacker's OP_TEXT is read
                        // after the defender's reduction, which changes the value only when
                        // attacker and defender are the same cell.
                        checkpoint = (damage * stageCells[attackerRow][attackerCol].charIndex)/
                               (stageCells[defenderRow][defenderCol].mIndex + stageCells[defenderRow][defenderCol].idleTicks) * 5/10;
                    
                        // touchPos[0] is used as the row and touchPos[1] as the column. If
                        // touchPos names the defender, that cell loses both comboTimer and
                        // checkpoint.
                        stageCells[touchPos[0]][touchPos[1]].charIndex = stageCells[touchPos[0]][touchPos[1]].charIndex - checkpoint;
                        // The touchPos cell is pinned and marked on its own, regardless of what
                        // happens to the defender.
                        if(stageCells[touchPos[0]][touchPos[1]].charIndex<=0)
                        {
                    // Pinning at 0 keeps OP_TEXT from being left negative for this cell.
                    stageCells[touchPos[0]][touchPos[1]].charIndex = 0;
                    // flipped is only set to true in this method, never cleared.
                    stageCells[touchPos[0]][touchPos[1]].finished = true;
                        }
                    } 

                    // Set on every call that reaches this point, even when damage and comboTimer
                    // are 0.
                    stageCells[defenderRow][defenderCol].tryCounts[0]=1;

                    // Uses <= so a defender left at exactly 0 is also marked flipped. After this
                    // block the defender's OP_TEXT is never below 0, even if touchPos also named
                    // this cell.
                    if(stageCells[defenderRow][defenderCol].charIndex<=0)
                    {
                    // Pins any overshoot, such as OP_TEXT 5 minus comboTimer 16 giving -11, back
                    // to 0.
                    stageCells[defenderRow][defenderCol].charIndex = 0;
                    // The defender is marked flipped here; this method does not clear the flag.
                    stageCells[defenderRow][defenderCol].finished = true;
                    }
                }
}
