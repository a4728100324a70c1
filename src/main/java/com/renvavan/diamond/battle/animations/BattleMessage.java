package com.renvavan.diamond.battle.animations;

public class BattleMessage {
}
