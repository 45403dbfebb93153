/**
 * Finds a grid route with A*. setup fixes the grid size, the blocking map and unit costs. Each
 * findPath call then resets fixed 3000-cell arrays, expands cells from the start and stores the
 * route for the getters to read by index. Cells are numbered y * width + x, so width * height must
 * stay within 3000. The open list is a doubly linked list threaded through prevOpen and nextOpen
 * and ordered by total cost. A cell counts as blocked when HeroUnit.isTargetMode returns true for
 * its map byte.
 */
final class PathFinder {
   /**
    * Pairs of (dx, dy): up, down, left, right, then the four diagonals; a pair's position is the
    * direction number that lastDir also uses.
    */
   private static int[] DIRECTIONS = new int[]{0, -1, 0, 1, -1, 0, 1, 0, -1, -1, 1, -1, -1, 1, 1, 1};
   private short[] cameFrom;
   private short[] prevOpen;
   private short[] nextOpen;
   private short[] gScore;
   private short[] hScore;
   private int straightCost;
   private int diagCost;
   private int turnCost;
   private int dirCount;
   private int width;
   private int height;
   private byte[] map;
   private short[] path;
   private int pathLength;
   private int openHead;

   private int indexOf(int x, int y) {
      return y * this.width + x;
   }

   public PathFinder() {
   }

   /**
    * Straight and diagonal steps both cost 1 and turns cost 0, which makes the estimate below the
    * Chebyshev distance; findPath needs the arrays allocated here.
    */
   public final void setup(int width, int height, byte[] map, int extra1, int extra2, int extra3, int extra4, int extra5) {
      this.width = width;
      this.height = height;
      this.map = map;
      this.straightCost = 1;
      this.diagCost = 1;
      this.turnCost = 0;
      this.dirCount = 8;
      this.cameFrom = new short[3000];
      this.prevOpen = new short[3000];
      this.nextOpen = new short[3000];
      this.gScore = new short[3000];
      this.hScore = new short[3000];
      this.openHead = -1;
      this.path = new short[3000];
      this.pathLength = -1;
   }

   public final void findPath(int startX, int startY, int extra, int targetX, int targetY) {
      int width = this.width;
      int height = this.height;
      int lastDir = 0;

      for(int cell = 0; cell < 3000; ++cell) {
         this.cameFrom[cell] = -1;
         this.prevOpen[cell] = -1;
         this.nextOpen[cell] = -1;
         this.gScore[cell] = 0;
         this.hScore[cell] = 0;
         this.path[cell] = 0;
      }

      this.openHead = -1;
      // On a 10-wide grid, start (2, 3) is cell 32.
      int current = startY * width + startX;

      while(current != -1) {
         // a gScore of -1 marks the cell as closed
         this.removeOpen(current);
         int currentCost = this.gScore[current];
         this.gScore[current] = -1;
         this.hScore[current] = -1;
         int x = current % width;
         int y = current / width;
         if(x == targetX && y == targetY) {
            break;
         }

         for(int dir = 0; dir < this.dirCount; ++dir) {
            int dx = DIRECTIONS[dir << 1];
            int dy = DIRECTIONS[(dir << 1) + 1];
            int stepCost;
            if(dx != 0 && dy != 0) {
               stepCost = this.diagCost;
            } else {
               stepCost = this.straightCost;
            }

            int nx = dx + x;
            int ny = dy + y;
            if(nx >= 0 && nx < width && ny >= 0 && ny < height) {
               // Directions 4 to 7 are (-1,-1), (1,-1), (-1,1) and (1,1); each checks the
               // horizontal and vertical neighbour on its own side.
               if(dir >= 4) {
                  // a diagonal step may not cut past a blocked neighbour
                  if(dir == 4?HeroUnit.isTargetMode(this.map[this.indexOf(x - 1, y)]) || HeroUnit.isTargetMode(this.map[this.indexOf(x, y - 1)])
                        :(dir == 5?HeroUnit.isTargetMode(this.map[this.indexOf(x + 1, y)]) || HeroUnit.isTargetMode(this.map[this.indexOf(x, y - 1)])
                        :(dir == 6?HeroUnit.isTargetMode(this.map[this.indexOf(x - 1, y)]) || HeroUnit.isTargetMode(this.map[this.indexOf(x, y + 1)])
                        :dir == 7 && (HeroUnit.isTargetMode(this.map[this.indexOf(x + 1, y)]) || HeroUnit.isTargetMode(this.map[this.indexOf(x, y + 1)]))))) {
                     continue;
                  }
               }

               int next = ny * width + nx;

               try {
                  if(HeroUnit.isTargetMode(this.map[this.indexOf(nx, ny)])) {
                     continue;
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  continue;
               }

               // Closed cells are skipped; any other cell pays turnCost when its direction differs
               // from the step that reached current.
               if(this.gScore[next] != -1) {
                  int turn = lastDir == dir?0:this.turnCost;
                  int cost = currentCost + stepCost + turn;
                  int distX = Math.abs(nx - targetX);
                  int distY = Math.abs(ny - targetY);
                  int estimate;
                  // Diagonal steps cover the shorter axis and straight steps the rest: distX 5 and
                  // distY 2 give 1*2 + 1*3 = 5.
                  if(distX > distY) {
                     estimate = this.diagCost * distY + this.straightCost * (distX - distY);
                  } else {
                     estimate = this.diagCost * distX + this.straightCost * (distY - distX);
                  }

                  // A cell with no links that is not the head has never been reached, so it is
                  // added fresh.
                  if(this.prevOpen[next] == -1 && this.nextOpen[next] == -1 && this.openHead != next) {
                     this.cameFrom[next] = (short)current;
                     this.gScore[next] = (short)cost;
                     this.hScore[next] = (short)estimate;
                     this.pushOpen(next);
                  } else if(this.gScore[next] > cost) {
                     this.cameFrom[next] = (short)current;
                     this.gScore[next] = (short)cost;
                     this.removeOpen(next);
                     this.pushOpen(next);
                  }
               }
            }
         }

         // The head has the lowest total; if the list is empty, current becomes -1 and the target
         // counts as unreachable.
         if((current = this.openHead) != -1) {
            // remember the direction of the step that led to the next cell
            short parent = this.cameFrom[current];
            // 3 and 2 match the right and left pairs in DIRECTIONS, 1 and 0 match down and up, and
            // a diagonal step counts as horizontal.
            if(current % width != parent % width) {
               if(current % width > parent % width) {
                  lastDir = 3;
                  continue;
               }

               lastDir = 2;
               continue;
            }

            if(current / this.width > parent / this.width) {
               lastDir = 1;
               continue;
            }

            lastDir = 0;
         }
      }

      if(current == -1) {
         this.pathLength = -1;
      } else {
         // Walks cameFrom back to the start, whose entry is -1, so path[0] is the target and the
         // last entry is the start.
         for(this.pathLength = 0; current != -1; current = this.cameFrom[current]) {
            int cellX = current % width;
            int cellY = current / width;
            this.path[this.pathLength++] = (short)this.indexOf(cellX, cellY);
         }

         // Leaves the last valid index; getPathLength adds one back, giving the cell count, or 0
         // when no route was found.
         --this.pathLength;
      }

   }

   public final int getPathLength() {
      return this.pathLength + 1;
   }

   public final int getPathX(int index) {
      return this.path[index] % this.width;
   }

   public final int getPathY(int index) {
      return this.path[index] / this.width;
   }

   // the path's cells as tile coordinates (HeroUnit's auto-walk)
   public final int tileX(int index) { return getPathX(index); }

   public final int tileY(int index) { return getPathY(index); }

   // inserts a cell into the open list, kept sorted by gScore + hScore
   private void pushOpen(int cell) {
      if(this.openHead == -1) {
         this.openHead = cell;
      } else {
         int total = this.gScore[cell] + this.hScore[cell];

         // Equal totals do not stop the scan, so inserting total 7 into 5, 7, 9 gives 5, 7, 7, 9.
         for(int node = this.openHead; node != -1; node = this.nextOpen[node]) {
            if(total < this.gScore[node] + this.hScore[node]) {
               if(this.prevOpen[node] == -1) {
                  this.openHead = cell;
               } else {
                  short prev = this.prevOpen[node];
                  this.nextOpen[prev] = (short)cell;
               }

               this.prevOpen[cell] = this.prevOpen[node];
               this.nextOpen[cell] = (short)node;
               this.prevOpen[node] = (short)cell;
               return;
            }

            if(this.nextOpen[node] == -1) {
               this.nextOpen[node] = (short)cell;
               this.prevOpen[cell] = (short)node;
               return;
            }
         }
      }

   }

   /**
    * A cell outside the list, with both links -1 and not the head, ends up unchanged.
    */
   private void removeOpen(int cell) {
      if(this.nextOpen[cell] != -1) {
         short next = this.nextOpen[cell];
         this.prevOpen[next] = this.prevOpen[cell];
      }

      if(this.openHead == cell) {
         this.openHead = this.nextOpen[cell];
      } else if(this.prevOpen[cell] != -1) {
         short prev = this.prevOpen[cell];
         this.nextOpen[prev] = this.nextOpen[cell];
      }

      this.prevOpen[cell] = -1;
      this.nextOpen[cell] = -1;
   }
}
